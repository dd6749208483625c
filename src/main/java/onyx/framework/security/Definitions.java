package onyx.framework.security;

/**
 * The constants of the licence interface (IProvider). The enums whose values the providers pass
 * on as feature numbers carry an int code: each enum has its own range, apart from the
 * FeatureDefinition ordinals the SRM provider compares them with.
 */
public class Definitions {

    /** How a provider reads the key: plainly, or on behalf of the key viewer. */
    public enum ReadingOptions {
        READING_OPT_NONE,
        READING_OPT_KEYVIEWER
    }

    /** Result of a licence call. */
    public enum LicenseError {
        /**
         * The ordinal is the code SecurityException carries (see IProvider's default methods), so
         * new errors go at the end; reordering changes every code. LICENSE_ERR_SUCCESS is 0.
         */
        LICENSE_ERR_SUCCESS,
        LICENSE_ERR_UNKNOWN,
        LICENSE_ERR_INITIALIZE,
        LICENSE_ERR_BADKEY,
        LICENSE_ERR_KEYREMOVED,
        LICENSE_ERR_COMM,
        LICENSE_ERR_BUSY,
        LICENSE_ERR_EXPIREDDATE,
        LICENSE_ERR_EXPIREDHOURS,
        LICENSE_ERR_WRONGVERSION,
        LICENSE_ERR_NOT_SUPPORTED
    }

    /** Layout features, answered from the permission set. */
    public enum LayoutFeature {
        /**
         * This enum has no int code, so only its ordinal tells the constants apart as a number.
         * Reordering or inserting a constant shifts every later ordinal.
         */
        LAYOUTFEATURE_PRINT,
        LAYOUTFEATURE_PRINT_TO_RIPQUEUE,
        LAYOUTFEATURE_CUT,
        LAYOUTFEATURE_CUT_TO_CUTSERVER,
        LAYOUTFEATURE_FLATBED,
        LAYOUTFEATURE_I_CUT,
        LAYOUTFEATURE_CUSTOM_CROP_MARKS,
        LAYOUTFEATURE_PLT_IMAGES,
        LAYOUTFEATURE_POSTSCRIPT_IMAGES,
        LAYOUTFEATURE_MULTI_PAGE_IMAGES,
        LAYOUTFEATURE_MULTI_IMAGE_COPY,
        LAYOUTFEATURE_AUTO_NESTING_SIMPLE,
        LAYOUTFEATURE_AUTO_NESTING_SMART,
        LAYOUTFEATURE_DISPROPORTIONAL_SCALING,
        LAYOUTFEATURE_BACKGROUND_PROCESSING,
        LAYOUTFEATURE_JOB_LIST,
        LAYOUTFEATURE_MULTIPLE_PRINTERS,
        LAYOUTFEATURE_MULTIPLE_NESTS,
        LAYOUTFEATURE_ARCHIVE_PRINT_FRAMES,
        LAYOUTFEATURE_SPOT_COLOR_MATCHING,
        LAYOUTFEATURE_RECALIBRATE_MODE,
        LAYOUTFEATURE_TOOL_TILING_BASIC,
        LAYOUTFEATURE_TOOL_TILING_ADVANCED,
        LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC,
        LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED,
        LAYOUTFEATURE_TOOL_COLOR_REPLACEMENT,
        LAYOUTFEATURE_TOOL_CUT_PATH_CREATION,
        LAYOUTFEATURE_TOOL_MARKS_BASIC,
        LAYOUTFEATURE_TOOL_LABELS,
        LAYOUTFEATURE_TOOL_SIZE_CROP,
        LAYOUTFEATURE_TOOL_IMAGE_BLEEDING,
        LAYOUTFEATURE_TOOL_CONTROL_STRIP,
        LAYOUTFEATURE_TOOL_COPIES,
        LAYOUTFEATURE_TOOL_VARIABLE_DATA,
        LAYOUTFEATURE_TOOL_IMAGE_TEMPLATES,
        LAYOUTFEATURE_UNDO,
        LAYOUTFEATURE_PRESETS,
        LAYOUTFEATURE_JOB_SAVING
    }

    /** Media manager (profiler) features. */
    public enum ProfilerFeature {
        /**
         * The constants are in alphabetical order, so a new one inserted in its place shifts the
         * ordinals after it.
         */
        PROFILERFEATURE_BUILDCOLOR,
        PROFILERFEATURE_BUILDMULTICOLOR,
        PROFILERFEATURE_COLORBASE,
        PROFILERFEATURE_CUSTOMINKCFG,
        PROFILERFEATURE_EXPORTPROFILES,
        PROFILERFEATURE_GENERATEG7CURVE,
        PROFILERFEATURE_MONITORPROFILES,
        PROFILERFEATURE_NOBUILDLIMIT,
        PROFILERFEATURE_ONXBUILDICC,
        PROFILERFEATURE_ONXMULTICOLOR,
        PROFILERFEATURE_ONXTWEAKCOLOR,
        PROFILERFEATURE_PRINTERPROFILES,
        PROFILERFEATURE_SCANNERPROFILES,
        PROFILERFEATURE_TWEAKCOLOR,
        PROFILERFEATURE_VERIFYG7CURVE
    }

    /** Kind of key that holds the licence. */
    public enum LicenseProvider {
        LICENSEPROVIDER_INVALID,
        LICENSEPROVIDER_HASP4,
        LICENSEPROVIDER_HASP4_SIGNEZ,
        LICENSEPROVIDER_SRM_HW,
        LICENSEPROVIDER_SRM_SW,
        LICENSEPROVIDER_SRM_NET
    }

    /** Kind of licence. */
    public enum LicenseType {
        LICENSETYPE_INVALID,
        LICENSETYPE_NORMAL,
        LICENSETYPE_TRIAL,
        LICENSETYPE_BETA,
        LICENSETYPE_DEALER,
        LICENSETYPE_INTERNAL
    }

    /** OEM the key was made for. */
    public enum OEMType {
        /**
         * Codes equal the ordinals today, but get returns the code, not the ordinal. A constant
         * added out of order must still carry its stored id, kept within 0 to 255 because the key
         * holds one byte.
         */
        OEMTYPE_ONYX(0),
        OEMTYPE_AGFA(1),
        OEMTYPE_DESKTOP(2),
        OEMTYPE_DESKTOP_PLUS(3),
        OEMTYPE_ILFORD(4),
        OEMTYPE_INTERNAL(5),
        OEMTYPE_KODAK(6),
        OEMTYPE_MILLER(7),
        OEMTYPE_MUTOH(8),
        OEMTYPE_RGI(9);

        private final int code;

        private OEMType(int code) {
            this.code = code;
        }

        /** The OEM id as the key stores it (one byte). */
        public static int get(OEMType value) {
            return value.code;
        }
    }

    /** Job types a licence may allow. */
    public enum JobType {
        JOBTYPE_RASTER,
        JOBTYPE_POSTSCRIPT,
        JOBTYPE_JDF,
        JOBTYPE_POSTERGENIEJOB,
        JOBTYPE_SWITCHCONFIGURATOR,
        JOBTYPE_WALLART
    }

    /** Parts of the licensed product version. */
    public enum ProductVersion {
        PRODUCTVERSION_RELEASE_MAJOR,
        PRODUCTVERSION_RELEASE_MINOR,
        PRODUCTVERSION_BETA_MAJOR,
        PRODUCTVERSION_BETA_MINOR
    }

    /** Cutter support a licence may allow. */
    public enum CutterSupport {
        CUTTERSUPPORT_VALID,
        CUTTERSUPPORT_CONTOUR_CUTTER,
        CUTTERSUPPORT_ICUT,
        CUTTERSUPPORT_PRINT_CUT
    }

    /** Java package the key is licensed for. */
    public enum JavaPackage {
        /**
         * The constant names are what a package's id attribute in permissions.xml must equal, case
         * included; renaming one breaks that match.
         */
        JAVAPACKAGE_NONE,
        JAVAPACKAGE_LAYOUT
    }

    /** Workflow activities per printer or printer group. */
    public enum WorkflowActivity {
        WORKFLOW_ACTIVITY_PROCESSLOCAL,
        WORKFLOW_ACTIVITY_PROCESSREMOTE,
        WORKFLOW_ACTIVITY_PRINTLOCAL,
        WORKFLOW_ACTIVITY_PRINTREMOTE
    }

    /** Prerelease features. */
    public enum PrereleaseFeature {
        PRERELEASEFEATURE_PR1,
        PRERELEASEFEATURE_PR2,
        PRERELEASEFEATURE_PR3,
        PRERELEASEFEATURE_PR4
    }

    /** Parts of the licensed print data platform version. */
    public enum PrintDataPlatformVersion {
        PRINTDATAPLATFORMVERSION_RELEASE_MAJOR,
        PRINTDATAPLATFORMVERSION_RELEASE_MINOR
    }

    /** Print data platform features. */
    public enum PrintDataPlatformFeature {
    }

    /** Colour check features. */
    public enum ColorCheckFeature {
        /**
         * The lone semicolon ends an empty constant list; Java requires it before the method
         * below.
         */
        ;

        /** The name the key viewer lists the feature under. */
        public static String getString(ColorCheckFeature value) {
            return value.name();
        }
    }

    /** Hub features. */
    public enum OnyxHubFeature {
    }

    /** AccuBoost features. */
    public enum AccuBoostFeature {
    }

    /** Printer groups. */
    public enum PrinterGroup {
    }

    /** Licence limits. */
    public enum LicenseLimits {
        /**
         * Feature numbers are kept in blocks: limits 1000, server 1100, global 1200, applications
         * 1300, preflight 1400. A new constant takes the next free number in its own block, so no
         * two enums share a number.
         */
        LICENSELIMITS_EXPIREHOURS(1000),
        LICENSELIMITS_EXPIREDATE(1001),
        LICENSELIMITS_TECHSUPPORT(1002),
        LICENSELIMITS_EXPIREAREA(1003),
        LICENSELIMITS_EVAL(1004),
        LICENSELIMITS_VIEWKEYINFO(1005),
        LICENSELIMITS_DEVKEY(1006),
        LICENSELIMITS_PROCESSLOCAL(1007),
        LICENSELIMITS_PROCESSREMOTE(1008),
        LICENSELIMITS_PRINTREMOTE(1009),
        LICENSELIMITS_VIRTUALPRINTING(1010);

        private final int code;

        private LicenseLimits(int code) {
            this.code = code;
        }

        /** The feature number of the given constant. */
        public static int get(LicenseLimits value) {
            return value.code;
        }
    }

    /** Server features. */
    public enum ServerFeature {
        /**
         * Server features start at 1100, and the block leaves room for 100 numbers before the
         * global ones.
         */
        SERVERFEATURE_PROCESS(1100),
        SERVERFEATURE_PRINT(1101),
        SERVERFEATURE_PROOF(1102),
        SERVERFEATURE_PRINTZEROAREA(1103),
        SERVERFEATURE_CHINESEONLY(1104),
        SERVERFEATURE_LATAMONLY(1105),
        SERVERFEATURE_ARTFUL(1106),
        SERVERFEATURE_WHITEINK(1107),
        SERVERFEATURE_BROADCAST_PRINTERS(1108),
        SERVERFEATURE_MEDACOM(1109);

        private final int code;

        private ServerFeature(int code) {
            this.code = code;
        }

        /** The feature number of the given constant. */
        public static int get(ServerFeature value) {
            return value.code;
        }
    }

    /** Features that hold for every application. */
    public enum GlobalFeature {
        GLOBALFEATURE_LZW(1200),
        GLOBALFEATURE_ENCRYPTPROFILE(1201),
        GLOBALFEATURE_MULTILVLBLACK(1202),
        GLOBALFEATURE_WATERMARK(1203),
        GLOBALFEATURE_ADVANCED_SPOT_SUPPORT(1204);

        private final int code;

        private GlobalFeature(int code) {
            this.code = code;
        }

        /** The feature number of the given constant. */
        public static int get(GlobalFeature value) {
            return value.code;
        }
    }

    /** Licensed applications. */
    public enum Application {
        /**
         * This is not the same type as OnyxSecurityManager.Application, which names the running
         * program. The 29 applications here use 1300 to 1328, which leaves 1329 to 1399 for new
         * ones before the preflight block.
         */
        APPLICATION_LICENSE(1300),
        APPLICATION_RIP(1301),
        APPLICATION_SERVER(1302),
        APPLICATION_PREFLIGHT(1303),
        APPLICATION_LAYOUT(1304),
        APPLICATION_PROFILER(1305),
        APPLICATION_JNICLIENT(1306),
        APPLICATION_LIGHTJET_FPS(1307),
        APPLICATION_POSTERGENIE(1308),
        APPLICATION_STEPREPEAT(1309),
        APPLICATION_CADPRINT(1310),
        APPLICATION_WEBUI(1311),
        APPLICATION_CADPRINTXT(1312),
        APPLICATION_CUSTOMONDEMAND(1313),
        APPLICATION_APPE(1314),
        APPLICATION_APPE_RIP(1315),
        APPLICATION_JAWS(1316),
        APPLICATION_PROFILEGENERATOR(1317),
        APPLICATION_DASHBOARD(1318),
        APPLICATION_PROFILEOPTIMIZER(1319),
        APPLICATION_SWITCHCONFIGURATOR(1320),
        APPLICATION_COLORCHECK(1321),
        APPLICATION_PRINTDATAPLATFORM(1322),
        APPLICATION_PRINTCONNGROUPA(1323),
        APPLICATION_PRINTCONNGROUPB(1324),
        APPLICATION_PRINTCONNGROUPC(1325),
        APPLICATION_ONYXHUB(1326),
        APPLICATION_ACCUBOOST(1327),
        APPLICATION_VERONAINTERFACE(1328);

        private final int code;

        private Application(int code) {
            this.code = code;
        }

        /** The feature number of the given constant. */
        public static int get(Application value) {
            return value.code;
        }
    }

    /** Preflight features. */
    public enum PreflightFeature {
        PREFLIGHTFEATURE_PREVIEW(1400),
        PREFLIGHTFEATURE_TILE(1401),
        PREFLIGHTFEATURE_COLORCORRECT1(1402),
        PREFLIGHTFEATURE_COLORCORRECT2(1403),
        PREFLIGHTFEATURE_COLORCORRECT3(1404),
        PREFLIGHTFEATURE_PROCESS(1405),
        PREFLIGHTFEATURE_PRINT(1406),
        PREFLIGHTFEATURE_CLIENT(1407),
        PREFLIGHTFEATURE_STEPREPEAT(1408),
        PREFLIGHTFEATURE_COLORWAYS(1409),
        PREFLIGHTFEATURE_SWATCHBOOK(1410),
        PREFLIGHTFEATURE_BLEED(1411),
        PREFLIGHTFEATURE_GROMMET(1412);

        private final int code;

        private PreflightFeature(int code) {
            this.code = code;
        }

        /** The feature number of the given constant. */
        public static int get(PreflightFeature value) {
            return value.code;
        }
    }
}
