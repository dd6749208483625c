/*
 * Wraps a native printer library through JNI. The static initializer loads the library and
 * registers its natives, and records the outcome in loaded. A lazily created singleton holds the
 * native object handle returned by createSPPrinter. Each public static method checks loaded, takes
 * the singleton's handle from getID, and passes it with its arguments to the matching private
 * native method. Native failures become default results such as false, null, -1, 0 or an empty
 * list, and are usually logged. clean releases the handle and clears the singleton, so the next
 * call builds a new native object.
 */
package onyx.core.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.jnit.NativeException;

public class SPPrinter
{
    /**
     * Base name given to DllLoader.load in the static initializer; the same name must identify the
     * native build that provides every native method declared below.
     */
    private static final String NATIVE_LIBRARY = "jspprinter";

    public static final int SP_INFO_STR_DEFAULT_INKTARGET = 9;
    public static final int SP_INFO_STR_ICC_PRESET = 10;
    public static final int SP_INFO_STR_DEFAULT_VARDOT = 11;

    /**
     * Values named for the int result of canPrinterRecalibrate; that wrapper falls back to 0 when
     * the library is not loaded or the call throws, and 0 equals SP_PRINTER_RECALIBRATE_NO.
     */
    public static final int SP_PRINTER_RECALIBRATE_NO = 0;
    public static final int SP_PRINTER_RECALIBRATE_YES = 1;
    public static final int SP_PRINTER_RECALIBRATE_YES_EX = 2;

    /**
     * Written only by the static initializer. Every public wrapper tests it first, so when it is
     * false each call returns its default without calling getInstance or any native method.
     */
    private static boolean loaded = false;
    static
    {
        // DllLoader.load reports whether the library was loaded; natives are registered only after
        // a successful load.
        loaded = DllLoader.load(NATIVE_LIBRARY);
        if (loaded == true)
        {
            try
            {
                // If binding fails with an exception or UnsatisfiedLinkError, loaded goes back to
                // false. The class then stays in its default-returning mode instead of failing on
                // each native call later.
                RegisterNatives();
            }
            catch (Exception | UnsatisfiedLinkError e)
            {
                loaded = false;
            }
        }
    }

    /**
     * Guarded by the class monitor: getInstance is static synchronized, and clean locks
     * SPPrinter.class when it resets this field.
     */
    @GuardedBy("SPPrinter.class")
    private static SPPrinter instance;
    /**
     * Native handle from createSPPrinter, passed as ptr to every native call. 0 means no native
     * object exists, either because creation failed or because clean has run.
     */
    private long objectPtr = 0;

    private SPPrinter()
    {
        // Always 0 for a new object; the check only guards the single assignment below.
        if (objectPtr == 0)
        {
            try
            {
                // NativeException is logged and an Error is printed, so neither escapes. A failed
                // creation still leaves a singleton in place, holding a zero handle.
                objectPtr = createSPPrinter();
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logError(e.getMessage());
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the library failed to load or register; otherwise it creates the singleton
     * on first use. After clean, the next call builds a fresh instance with a new native handle.
     */
    synchronized public static SPPrinter getInstance()
    {
        SPPrinter value = null;
        if (loaded == true)
        {
            if (instance == null)
            {
                instance = new SPPrinter();
            }
            value = instance;
        }
        return value;
    }

    private long getID()
    {
        return objectPtr;
    }

    /**
     * Forwards to native mediaOptions and discards its int status. Exceptions from the native call
     * are not caught here.
     */
    public static void openMediaOptions(String path, String outputProfile)
    {
        if (loaded == true)
        {
            mediaOptions(getInstance().getID(), path, outputProfile);
        }
    }

    /**
     * Opens the printer's dot pattern manager. Does nothing when the library is not loaded; the
     * native status code is discarded.
     */
    public static void openDotPatternManager(String printerName)
    {
        if (loaded == true)
        {
            dotPatternManager(getInstance().getID(), printerName);
        }
    }

    /**
     * Opens the printer's resolution options. Does nothing when the library is not loaded; the
     * native status code is discarded.
     */
    public static void openResolutionOptions(String printerName)
    {
        if (loaded == true)
        {
            resolutionOptions(getInstance().getID(), printerName);
        }
    }

    /**
     * The native method returns an int, and only exactly 1 counts as true, so 0 or any other code
     * yields false. The && short-circuits, so getInstance is not called when the library is not
     * loaded.
     */
    public static boolean hasModeOptions(String path)
    {
        return loaded == true
                && (hasModeOptions(getInstance().getID(), path) == 1);
    }

    /**
     * False when the library is not loaded; otherwise the native boolean unchanged. The wrappers
     * from here through scaleAdjustAfterProfile share this shape and do not catch native
     * exceptions.
     */
    public static boolean hasMediaOptions(String path)
    {
        return loaded == true
                && (hasMediaOptions(getInstance().getID(), path) == true);
    }

    public static boolean enableInkRestrictions(String outputProfile,
            String inkTarget, String restriction)
    {
        return loaded == true
                && (enableInkRestrictions(getInstance().getID(), outputProfile,
                        inkTarget, restriction) == true);
    }

    public static boolean buildVirtualPixelLut(String outputProfile,
            String inkTarget, String fileList)
    {
        return loaded == true
                && (buildVirtualPixelLut(getInstance().getID(), outputProfile,
                        inkTarget, fileList) == true);
    }

    public static boolean hasCustomInkSeparations(String outputProfile,
            String inkTarget, String searchString)
    {
        return loaded == true
                && (hasCustomInkSeparations(getInstance().getID(),
                        outputProfile, inkTarget, searchString) == true);
    }

    public static boolean useScaleAdjust(String profileName, String mediaName)
    {
        return loaded == true
                && (useScaleAdjust(getInstance().getID(), profileName, mediaName) == true);
    }

    public static boolean scaleAdjustAfterProfile(String profileName,
            String mediaName)
    {
        return loaded == true
                && (scaleAdjustAfterProfile(getInstance().getID(), profileName,
                        mediaName) == true);
    }

    /**
     * Opens the mode options with both profile names; the native int status is discarded.
     */
    public static void openModeOptions(String printerName,
            String extraInkProfile, String cmykProfile)
    {
        if (loaded == true)
        {
            modeOptions(getInstance().getID(), printerName, extraInkProfile,
                    cmykProfile);
        }
    }

    /**
     * Returns the native long for the printer, or 0 when the library is not loaded; native
     * exceptions are not caught.
     */
    public static long getAbilities(String printerName)
    {
        long value = 0;
        if (loaded == true)
        {
            value = getAbilities(getInstance().getID(), printerName);
        }
        return value;
    }

    /**
     * Passes an empty importPrinterName to the three-argument overload.
     */
    public static boolean isMediaArchiveCompatible(String printerName,
            String archiveName)
    {
        return isMediaArchiveCompatible(printerName, archiveName, "");
    }

    /**
     * False when the library is not loaded or when the native call throws NativeException, which
     * is logged as an error rather than a warning.
     */
    public static boolean isMediaArchiveCompatible(String printerName,
            String archiveName, String importPrinterName)
    {
        boolean value = false;
        if (loaded == true)
        {
            try
            {
                value = isMediaArchiveCompatible(getInstance().getID(), printerName,
                        archiveName, importPrinterName);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logError(e.getMessage());
            }
        }
        return value;
    }

    /**
     * Passes an empty importPrinterName to the three-argument overload.
     */
    public static ArrayList<String> getImportMediaList(String printerName,
            String archiveName)
    {
        return getImportMediaList(printerName, archiveName, "");
    }

    /**
     * Returns null only when the library is not loaded; otherwise a new list. The list stays empty
     * when the native array is null or the call throws, and NativeException and Error are printed
     * to standard error rather than logged. The native order is kept: for example, {"a","b"}
     * becomes [a, b].
     */
    public static ArrayList<String> getImportMediaList(String printerName,
            String archiveName, String importPrinterName)
    {
        ArrayList<String> result = null;
        if (loaded == true)
        {
            result = new ArrayList<String>();
            try
            {
                String[] list = getImportMediaList(getInstance().getID(),
                        printerName, archiveName, importPrinterName);
                if (list != null)
                {
                    for (String item : list)
                    {
                        result.add(item);
                    }
                }

            }
            catch (NativeException e)
            {
                e.printStackTrace();
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same shape as getImportMediaList, except that a NativeException is logged as a warning. Null
     * means the library is not loaded, and an empty list means no names or a failed call.
     */
    public static ArrayList<String> getExportMediaList(String printerName)
    {
        ArrayList<String> result = null;
        if (loaded == true)
        {
            result = new ArrayList<String>();
            try
            {
                String[] list = getExportMediaList(getInstance().getID(),
                        printerName);
                if (list != null)
                {
                    for (String item : list)
                    {
                        result.add(item);
                    }
                }
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * importMediaList must be non-null: its length is read for the native count argument before
     * the call, outside the caught exceptions. Returns false when the library is not loaded or on
     * a caught NativeException or Error.
     */
    public static boolean importMedia(String printerName,
            String[] importMediaList)
    {
        boolean value = false;
        if (loaded == true)
        {
            try
            {
                value = importMedia(getInstance().getID(), printerName,
                        importMediaList, importMediaList.length);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Returns -1 when the library is not loaded, on NativeException, or on UnsatisfiedLinkError;
     * any other value is the native import status.
     */
    public static int getImportStatus()
    {
        int value = -1;
        if (loaded == true)
        {
            try
            {
                value = getImportStatus(getInstance().getID());
            }
            catch (NativeException e)
            {
                value = -1;
            }
            catch (java.lang.UnsatisfiedLinkError e)
            {
                value = -1;
            }
        }
        return value;
    }

    /**
     * exportMedias must be non-null, because its length becomes the native count argument. Returns
     * false when the library is not loaded or on a caught NativeException or Error.
     */
    public static boolean exportMedia(String printerName, String archiveName,
            String[] exportMedias)
    {
        boolean value = false;
        if (loaded == true)
        {
            try
            {
                value = exportMedia(getInstance().getID(), printerName,
                        archiveName, exportMedias, exportMedias.length);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Same fallback rules as getImportStatus, applied to the native export status.
     */
    public static int getExportStatus()
    {
        int value = -1;
        if (loaded == true)
        {
            try
            {
                value = getExportStatus(getInstance().getID());
            }
            catch (NativeException e)
            {
                value = -1;
            }
            catch (java.lang.UnsatisfiedLinkError e)
            {
                value = -1;
            }
        }
        return value;
    }

    /**
     * No result. A NativeException is logged as a warning, and nothing runs when the library is
     * not loaded.
     */
    public static void doStatusUpdate(String printerName, String mediaName)
    {
        if (loaded == true)
        {
            try
            {
                doStatusUpdate(getInstance().getID(), printerName, mediaName);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
    }

    /**
     * Returns null when the library is not loaded. Otherwise returns a list that stays empty if
     * srclist is null or empty (the native call is then skipped), if the native array is null, or
     * on NativeException. srclist.length goes to native code as count.
     */
    public static List<String> getValidResList(String printerName,
            String optionSet, String optionSelect, String[] srclist)
    {
        List<String> result = null;
        if (loaded == true)
        {
            result = new ArrayList<String>();
            if (srclist != null && srclist.length > 0)
            {
                try
                {
                    String list[] = getValidResList(getInstance().getID(),
                            printerName, optionSet, optionSelect, srclist,
                            srclist.length);
                    if (list != null)
                    {
                        for (String item : list)
                        {
                            result.add(item);
                        }
                    }
                }
                catch (NativeException e)
                {
                    ErrorLog.getInstance().logWarning(e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Same rules as getValidResList, for a two-dimensional source. count is the outer length, the
     * number of rows; for example, a 3x2 array passes 3.
     */
    public static List<String> getValidResListAlias(String printerName,
            String optionSet, String optionSelect, String[][] srcslist)
    {
        List<String> result = null;
        if (loaded == true)
        {
            result = new ArrayList<String>();
            if (srcslist != null && srcslist.length > 0)
            {
                try
                {
                    String list[] = getValidResListAlias(getInstance().getID(),
                            printerName, optionSet, optionSelect, srcslist,
                            srcslist.length);
                    if (list != null)
                    {
                        for (String item : list)
                        {
                            result.add(item);
                        }
                    }
                }
                catch (NativeException e)
                {
                    ErrorLog.getInstance().logWarning(e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * False when the library is not loaded or on NativeException; otherwise the native answer.
     */
    public static boolean useResAlias(String printerName)
    {
        boolean result = false;
        if (loaded == true)
        {
            try
            {
                result = useResAlias(getInstance().getID(), printerName);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * False when the library is not loaded or on NativeException (logged as a warning); otherwise
     * the native result for the named option set and prefix.
     */
    public static boolean validateModeSet(String printerName,
            String optionSetName, String prefix)
    {
        boolean result = false;
        if (loaded == true)
        {
            try
            {
                result = validateModeSet(getInstance().getID(), printerName,
                        optionSetName, prefix);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * False when the library is not loaded or on NativeException; otherwise the native validation
     * result.
     */
    public static boolean validateMediaSet(String printerName, String optionSet)
    {
        boolean result = false;
        if (loaded == true)
        {
            try
            {
                result = validateMediaSet(getInstance().getID(), printerName,
                        optionSet);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * False when the library is not loaded or on NativeException; otherwise the native result.
     */
    public static boolean adjustOEMDotPattern(String optionSetName)
    {
        boolean result = false;
        if (loaded == true)
        {
            try
            {
                result = adjustOEMDotPattern(getInstance().getID(),
                        optionSetName);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns a File only when native code gives a non-empty path that names an existing
     * directory. A null or empty string, a missing path or a regular file each give null.
     */
    public static File getInputFolder(String printerName)
    {
        File result = null;
        if (loaded == true)
        {
            try
            {
                String folderName = getInputFolder(getInstance().getID(),
                        printerName);
                if (folderName != null && folderName.length() != 0)
                {
                    result = new File(folderName);
                    // exists is checked as well as isDirectory; for example, a path to an ordinary
                    // file is rejected here.
                    if (result.exists() == false || result.isDirectory() == false)
                    {
                        result = null;
                    }
                }
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * infoType is passed through unchanged. Returns null when the library is not loaded or on
     * NativeException.
     */
    public static String getInfoString(String printerName,
            String optionSetName, String optionName, int infoType)
    {
        String result = null;
        if (loaded == true)
        {
            try
            {
                result = getInfoString(getInstance().getID(), printerName,
                        optionSetName, optionName, infoType);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Also catches ArrayStoreException from the native call and logs it as a warning, just like a
     * NativeException; both leave the result null.
     */
    public static String getMediaTypeList(String printerName,
            String optionSetName)
    {
        String result = null;
        if (loaded == true)
        {
            try
            {
                result = getMediaTypeList(getInstance().getID(), printerName,
                        optionSetName);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
            catch (ArrayStoreException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Null when the library is not loaded or on NativeException; otherwise the native string.
     */
    public static String getPrintModeList(String printerName,
            String mediaOptionSet, String modeOptionSet)
    {
        String result = null;
        if (loaded == true)
        {
            try
            {
                result = getPrintModeList(getInstance().getID(), printerName,
                        mediaOptionSet, modeOptionSet);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns -1 when the library is not loaded or on NativeException; any other value is the
     * native result.
     */
    public static int autoMediaOptions(String printerName,
            String outputProfileName, String mediaName)
    {
        int result = -1;
        if (loaded == true)
        {
            try
            {
                result = autoMediaOptions(getInstance().getID(), printerName,
                        outputProfileName, mediaName);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Same -1 fallback as autoMediaOptions; patchName is passed through to native code.
     */
    public static int autoModeOptions(String printerName,
            String extraInkProfile, String cmykProfile, String patchName)
    {
        int result = -1;
        if (loaded == true)
        {
            try
            {
                result = autoModeOptions(getInstance().getID(), printerName,
                        extraInkProfile, cmykProfile, patchName);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * False when the library is not loaded or on NativeException; otherwise the native check of
     * the new ink configuration.
     */
    public static boolean validateInkConfig(String outputProfileName,
            String newInkConfig)
    {
        boolean result = false;
        if (loaded == true)
        {
            try
            {
                result = validateInkConfig(getInstance().getID(),
                        outputProfileName, newInkConfig);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns the native int array as given, whatever its length. Null when the library is not
     * loaded or on NativeException.
     */
    public static int[] getDefaultInkLimits(String printerName, String media,
            String mode)
    {
        int[] result = null;
        if (loaded == true)
        {
            try
            {
                result = getDefaultInkLimits(getInstance().getID(),
                        printerName, media, mode);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * The result starts at 0 and stays there when the library is not loaded or the call throws
     * NativeException.
     */
    public static int canPrinterRecalibrate(String printerName, String media,
            String mode)
    {
        int result = 0;
        if (loaded == true)
        {
            try
            {
                result = canPrinterRecalibrate(getInstance().getID(),
                        printerName, media, mode);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * False when the library is not loaded or on NativeException; otherwise the native result.
     */
    public static boolean doInternalCalibration(String printerName,
            String path, String mode)
    {
        boolean result = false;

        if (loaded == true)
        {
            try
            {
                result = doInternalCalibration(getInstance().getID(),
                        printerName, path, mode);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logWarning(e.getMessage());
            }
        }
        return result;
    }

    /**
     * The static instance field keeps the singleton reachable, so finalization can run only after
     * clean has cleared it.
     */
    @Override
    protected void finalize()
    {
        clean();
    }

    /**
     * Frees the native object when the library is loaded and a handle exists, then resets the
     * handle and the singleton. A second call finds objectPtr at 0 and skips the native destroy.
     */
    public void clean()
    {
        if (loaded == true && objectPtr != 0)
        {
            try
            {
                destroySPPrinter(objectPtr);
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logError(e.getMessage());
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
        }
        // Zeroed even when destroy threw, so the same handle is never passed to destroySPPrinter
        // twice.
        objectPtr = 0;
        // Takes the same monitor that getInstance holds, so a concurrent getInstance sees either
        // the old instance or null, never a half-reset field.
        synchronized (SPPrinter.class) {
            instance = null;
        }
    }

    /**
     * Called only from the static initializer; if it fails, loaded is reset.
     */
    private static native void RegisterNatives();

    private static native long createSPPrinter();

    /**
     * A static synchronized native method, so it also locks SPPrinter.class, the monitor that
     * getInstance uses.
     */
    synchronized private static native void destroySPPrinter(long ptr);

    private static native boolean exportMedia(long ptr, String printerName,
            String archiveName, String[] exportMedias, int count);

    private static native String[] getExportMediaList(long ptr,
            String archiveName);

    private static native boolean importMedia(long ptr, String printerName,
            String[] importMediaList, int count);

    private static native String[] getImportMediaList(long ptr,
            String printerName, String archiveName, String importPrinterName);

    private static native int getImportStatus(long ptr);

    private static native int getExportStatus(long ptr);

    private static native int mediaOptions(long ptr, String path,
            String outputProfile);

    private static native int modeOptions(long ptr, String printerName,
            String extraInkProfile, String cmykProfile);

    private static native int hasModeOptions(long ptr, String printerName);

    private static native int dotPatternManager(long ptr, String printerName);

    private static native int resolutionOptions(long ptr, String printerName);

    private static native boolean useScaleAdjust(long ptr, String profileName,
            String mediaName);

    private static native boolean scaleAdjustAfterProfile(long ptr,
            String profileName, String mediaName);

    private static native boolean hasMediaOptions(long ptr, String prefs);

    private static native boolean enableInkRestrictions(long ptr,
            String outputProfile, String inkTarget, String restriction);

    private static native boolean buildVirtualPixelLut(long ptr,
            String outputProfile, String inkTarget, String fileList);

    private static native boolean hasCustomInkSeparations(long ptr,
            String outputProfile, String inkTarget, String searchString);

    private static native long getAbilities(long ptr, String printerName);

    private static native void doStatusUpdate(long ptr, String printerName,
            String mediaName);

    private static native String getInputFolder(long ptr, String printerName);

    private static native String[] getValidResList(long ptr, String printerName,
            String optionSet, String optionSelect, String[] srclist, int count);

    private static native String[] getValidResListAlias(long ptr,
            String printerName, String optionSet, String optionSelect,
            String[][] srcslist, int count);

    private static native boolean validateModeSet(long ptr, String printerName,
            String optionSet, String prefix);

    private static native boolean validateMediaSet(long ptr, String printerName,
            String optionSet);

    private static native boolean adjustOEMDotPattern(long ptr,
            String optionSet);

    private static native boolean isMediaArchiveCompatible(long ptr,
            String printerName, String archiveName, String importPrinterName);

    private static native boolean useResAlias(long ptr, String printerName);

    private static native String getInfoString(long ptr, String printerName,
            String optionSetName, String optionName, int infoType);

    private static native String getMediaTypeList(long ptr, String printerName,
            String mediaType);

    private static native String getPrintModeList(long ptr, String printerName,
            String mode, String typeName);

    private static native int autoMediaOptions(long ptr, String printerName,
            String outputProfileName, String mediaName);

    private static native int autoModeOptions(long ptr, String printerName,
            String extraInkProfile, String cmykProfile, String patchName);

    private static native boolean validateInkConfig(long ptr,
            String outputProfileName, String newInkConfig);

    private static native int[] getDefaultInkLimits(long ptr,
            String outputProfileName, String media, String mode);

    private static native int canPrinterRecalibrate(long ptr,
            String outputProfileName, String media, String mode);

    private static native boolean doInternalCalibration(long ptr,
            String outputProfileName, String media, String mode);
}
