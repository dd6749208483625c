package onyx.core.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.jnit.NativeException;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.ResData;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

public class OEMDotPattern implements IDotPattern
{
    public static final int DPStat_Error           = -1;
    public static final int DPStat_Ok              = 0;
    public static final int DPStat_BadPrinter      = 1;
    public static final int DPStat_Unsupported     = 2;
    public static final int DPStat_InvalidConfig   = 3;
    public static final int DPStat_InvalidBuffer   = 4;
    public static final int DPStat_MemErr          = 5;
    public static final int DPStat_Cancel          = 6;
    public static final int DPStat_InvalidBitDepth = 7;
    public static final int DPStat_ConfigNotNeeded = 8;

    public enum DPStat
    {
        ERROR(DPStat_Error),
        OK(DPStat_Ok),
        BAD_PRINTER(DPStat_BadPrinter),
        UNSUPPORTED(DPStat_Unsupported),
        INVALID_CONFIG(DPStat_InvalidConfig),
        INVALID_BUFFER(DPStat_InvalidBuffer),
        MEM_ERR(DPStat_MemErr),
        CANCEL(DPStat_Cancel),
        UNKNOWN(-2);

        private final int statusValue;

        private DPStat(int value)
        {
            statusValue = value;
        }

        public int statusValue()
        {
            return statusValue;
        }
    }

    private DPStat lastStatus = DPStat.UNKNOWN;

    public DPStat lastStatus()
    {
        return lastStatus;
    }

    public static final String OEM_PATTERN_IDENTIFIER = "OEM(";
    private static boolean loaded = false;
    private static final String NATIVE_LIBRARY = "joemdotpattern";

    public static final String DEFAULT_FILE_NAME = "CFG.DPCfg";
    public static final String UNSUPPORTED_RESOLUTION = "invalid resolution";

    /**
     * Zero means there is no native object; every native call checks this first or creates the
     * object.
     */
    private long objectPtr = 0; //pointer to C++ object. Value is set from createOemdpObj() if loaded==true, else value should always be zero.
    private IPrinter printer; //printer associated with this object.  When printer changes, clean() should be called.
    private int selectedIndex = -1; //specifies which OEM DP is being used for this printer
    private boolean hasPatterns = false; //caches whether the printer has DPs
    private boolean[] hasOptions = null; //caches whether DP[index] has options
    private boolean[] supportsAutoInkRstrSeps = null; //caches whether DP[index] has auto ink rstr seps
    private File configFile = null; //temporary file that is being configured by operator or DP
    private boolean isValidPattern = false; //whether DP name (set by setName()) is OEM( ) format
    private boolean available = true;
    private boolean editable = true;
    private ArrayList<String> oemDotPatternNames = new ArrayList<String>(); //cached DP names associated with the selected printer
    private String oemNameString = null; //DP name portion of OEM(<DPName><,OptionName>) string, specified in setName().
    private String oemOptionString = null; //DP Option portion of OEM(<DPName><,OptionName>) string, specified in setName()
    private int autoInkBpp, autoInkResX, autoInkResY; //bpp and resolution the supportsAutoInkRstrSeps cache was filled for

    static
    {
        loaded = DllLoader.load(NATIVE_LIBRARY);
        if (loaded)
        {
            try
            {
                //this register method fails if we cant register all native methods
                RegisterNatives();
            }
            catch (Exception | UnsatisfiedLinkError e)
            {
                loaded = false;
            }
        }
    }


    public OEMDotPattern(IPrinter printer)
    {

        if (loaded)
        {
            if (objectPtr == 0)
            {
                objectPtr = createOemdpObj(printer.getName(), "");
            }
            this.printer = printer;
        }
        else
        {
            this.objectPtr = 0;
            this.printer = null;
        }
    }


    //Note: name should be in format OEM(DP Name) or OEM(DPName,DPOption Name)
    public OEMDotPattern(IPrinter printer, String name)
    {
        try
        {
            // The name may arrive URI-encoded. If decoding fails, the raw string is parsed
            // instead.
            setName(UriParser.decode(name));
        }
        catch (FileSystemException e)
        {
            setName(name);
        }

        if (loaded)
        {
            if (objectPtr == 0)
            {
                String statingPatternName;
                // isOemDpName checks the raw name, while getDpName returns the parsed
                // "Name,Option" part without the "OEM(" wrapper.
                if (isOemDpName(name))
                {
                    statingPatternName = getDpName();
                }
                else
                {
                    statingPatternName = name;
                }
                objectPtr = createOemdpObj(printer.getName(), statingPatternName);
            }
            this.printer = printer;
        }
        else
        {
            this.objectPtr = 0;
            this.printer = null;
            setAvailable(false);
            setEditable(false);
        }
    }

    private void initHasOptions()
    {
        hasOptions = new boolean[oemDotPatternNames.size()];
        for (int i = 0; i < oemDotPatternNames.size(); i++)
        {
            hasOptions[i] = hasOemdpOptions(objectPtr, i);
        }
    }

    private void initSupportsAutoInkRstrSeps(int bpp, int resX, int resY)
    {
        supportsAutoInkRstrSeps = new boolean[oemDotPatternNames.size()];
        autoInkBpp = bpp;
        autoInkResX = resX;
        autoInkResY = resY;
        for (int i = 0; i < oemDotPatternNames.size(); i++)
        {
            try
            {
                supportsAutoInkRstrSeps[i] = supportsOemdpAutoInkRstrSeps(objectPtr, i, bpp, resX, resY);
            }
            catch (NativeException e)
            {
                supportsAutoInkRstrSeps[i] = false;
            }
        }
    }

    /**
     * Checks to see whether this printer has OEM Dot Patterns.
     * If value is already known, no call is made to C++ code.
     *
     * @param printer - the printer to check
     * @return True=Printer supports DPs; False=Printer does not support DPs
     */
    public boolean hasDotPatterns(IPrinter printer)
    {
        if (!loaded)
        {
            return false;
        }

        // Switching printers drops the native object for the old printer; it is rebuilt for the
        // new one just below.
        if (!printer.equals(this.printer))
        {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0)
        {
            objectPtr = createOemdpObj(printer.getName(), "");
        }

        // Only a true result is cached. A false result is asked of the native code again on every
        // call.
        if (hasPatterns == false)
        {
            hasPatterns = hasDotPatterns(objectPtr);
        }

        return hasPatterns;
    }

    /**
     * Checks whether the dot pattern at the given index has options
     *
     * @param printer           - the printer
     * @param dotPatternIndex   - The index of the dot pattern
     * @return True=The dot pattern has options; False = The dot pattern has no options
     */
    public boolean hasDpOptions(IPrinter printer, int dotPatternIndex)
    {
        if (!loaded)
        {
            return false;
        }
        if (oemDotPatternNames.isEmpty())
        {
            return false;
        }

        if (!printer.equals(this.printer))
        {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0)
        {
            objectPtr = createOemdpObj(printer.getName(), "");
        }
        if (hasOptions == null)
        {
            initHasOptions();  //fills the hasOptions cache from the native object
        }

        // Only true values stick in this cache; a false entry is queried again each time.
        // dotPatternIndex must be below the number of cached names, or this throws
        // ArrayIndexOutOfBoundsException.
        if (hasOptions[dotPatternIndex] == false)
        {
            hasOptions[dotPatternIndex] = hasOemdpOptions(objectPtr, dotPatternIndex);
        }

        return hasOptions[dotPatternIndex];
    }

    /**
     * Checks if DP supports DP Auto Ink rstr Seps
     *
     * @param printer           - the printer
     * @param dotPatternIndex   - The index of the dot pattern
     * @param bpp               - bits per pixel
     * @param resX              - resolution across
     * @param resY              - resolution down
     * @return True=The dot pattern supports Auto Ink Rstr Seps ; False = The dot pattern does not support Auto Ink Rstr Seps
     */
    public boolean supportsDpAutoInkRstrSeps(IPrinter printer, int dotPatternIndex, int bpp, int resX, int resY)
    {
        if (!loaded)
        {
            return false;
        }
        if (oemDotPatternNames.isEmpty())
        {
            return false;
        }

        if (!printer.equals(this.printer))
        {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0)
        {
            objectPtr = createOemdpObj(printer.getName(), "");
        }

        // The cache is filled for one bpp and resolution, and is filled again when a call uses
        // other values. Entries that are still false are re-queried.
        if (supportsAutoInkRstrSeps == null || bpp != autoInkBpp || resX != autoInkResX || resY != autoInkResY)
        {
            initSupportsAutoInkRstrSeps(bpp, resX, resY);  //fills the cache from the native object
        }

        if (supportsAutoInkRstrSeps[dotPatternIndex] == false)
        {
            try
            {
                supportsAutoInkRstrSeps[dotPatternIndex] = supportsOemdpAutoInkRstrSeps(objectPtr, dotPatternIndex, bpp,
                        resX, resY);
            }
            catch (NativeException e)
            {
                supportsAutoInkRstrSeps[dotPatternIndex] = false;
            }
        }

        return supportsAutoInkRstrSeps[dotPatternIndex];
    }

    /**
     * Checks if current DP supports DP Auto Ink rstr Seps
     * Returns false when no native object exists.
     *
     * @param bpp               - bits per pixel
     * @param resX              - resolution across
     * @param resY              - resolution down
     * @return True=The dot pattern supports Auto Ink Rstr Seps ; False = The dot pattern does not support Auto Ink Rstr Seps
     */
    public boolean supportsDpAutoInkRstrSeps(int bpp, int resX, int resY)
    {   
        if (!loaded || objectPtr == 0)
        {
            return false;
        }      

        boolean result = false;
        try
        {
            // Index 0 is always queried here, not selectedIndex.
            result = supportsOemdpAutoInkRstrSeps(objectPtr, 0, bpp, resX, resY);
        }
        catch (NativeException e)
        {
            ErrorLog.getInstance().logError("OEMDotPattern (" + objectPtr + ") threw NativeException " + e.getMessage());
        }
        return result;
    }


    public ArrayList<String> getDotPatternNames(IPrinter printer)
    {
        if (!loaded)
        {
            return null;
        }

        if (!printer.equals(this.printer))
        {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0)
        {
            objectPtr = createOemdpObj(printer.getName(), "");
        }

        // This may replace the native object a second time if the printer changed between the two
        // checks. It also caches hasPatterns.
        if (hasDotPatterns(printer) == false)
        {
            return oemDotPatternNames;
        }

        String[] dpNames = null;
        try
        {
            dpNames = getOEMDotPatterns(objectPtr);
        }
        catch (NativeException e)
        {
            ErrorLog.getInstance().logError("OEMDotPattern (" + objectPtr + ") threw NativeException " + e.getMessage());
        }
        if (dpNames != null)
        {
            // The list is refilled from the native names on each call.
            oemDotPatternNames.clear();
            for (String dpName : dpNames)
            {
                oemDotPatternNames.add(dpName);
            }
            if (oemDotPatternNames.size() > 0)
            {
                hasPatterns = true;
                initHasOptions();  //fills the hasOptions cache for the new names
            }
            else
            {
                hasPatterns = false;
            }
        }

        return oemDotPatternNames;
    }

    /**
     * Calls oem's option method.
     *
     * @param printer         - Used to init dot patterns
     * @param dotPatternIndex - The index of the dot pattern
     * @return The option string; empty if the dot pattern has no options, null on error
     * or when the native library is not loaded
     */
    public String getOption(IPrinter printer, int dotPatternIndex)
    {
        if (!loaded)
        {
            return null;
        }

        if (!printer.equals(this.printer))
        {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0)
        {
            objectPtr = createOemdpObj(printer.getName(), "");
        }

        if (hasDpOptions(printer, dotPatternIndex))
        {
            try
            {
                return getOption(objectPtr, dotPatternIndex);
            }
            catch (Exception e)
            {
                ErrorLog.getInstance().logError(e.getLocalizedMessage());
            }
        }
        else
        {
            return "";
        }
        return null;
    }

    public void setOemNameString(String newName)
    {
        if (newName != null)
        {
            isValidPattern = true;
        }
        oemNameString = newName;
    }

    public void setOemOptionString(String newName)
    {
        oemOptionString = newName;
    }

    /**
     * Valid String if the name is set, else null is returned.
     *
     * @return OEM(DP<,option>)
     */
    public String getRipQueueNamingConvention()
    {
        String result = null;
        String optionPart = "";

        if (oemNameString != null
                && !oemNameString.equals(""))
        {
            if (oemOptionString != null
                    && !oemOptionString.equals(""))
            {
                optionPart = "," + oemOptionString;
            }
            result = OEM_PATTERN_IDENTIFIER + oemNameString + optionPart + ")";
        }
        return result;
    }

    private String getDpName()
    {
        String result = "";
        if (oemNameString != null
                && !oemNameString.equals(""))
        {
            result = oemNameString;
            if (oemOptionString != null
                    && !oemOptionString.isEmpty())
            {
                result += ("," + oemOptionString);
            }
        }
        return result;
    }

    public static boolean isOemDpName(String name)
    {
        boolean isDpName = false;
        // Only checks the prefix and the closing parenthesis. Parsing the inner part is left to
        // setName. A null name throws NullPointerException.
        if (name.startsWith(OEM_PATTERN_IDENTIFIER)
                && name.endsWith(")"))
        {
            isDpName = true;
        }
        return isDpName;
    }

    @Override
    public String toString()
    {
        return this.getName();
    }


    public boolean needConfig(IPrinter printer, IMode mode)
    {
        boolean result = true;
        if (!loaded)
        {
            return false;
        }

        if (!printer.equals(this.printer))
        {
            clean();
            this.printer = printer;
        }

        boolean isObjCreated = false;
        if (objectPtr == 0)
        {
            objectPtr = createOemdpObj(printer.getName(), getDpName());
            isObjCreated = true;
        }

        //initialize oemDotPatternNames
        if (oemDotPatternNames.isEmpty())
        {
            getDotPatternNames(printer);
        }

        // Gives -1 when the current name is not among the printer's patterns, and that -1 is
        // passed to the native call unchanged.
        selectedIndex = oemDotPatternNames.indexOf(getDpName());

        if (mode == null)
        {
            return false;
        }
        else
        {
            //we will create a fake resData that will always match the selected mode's resolution
            String pathString = getTempConfigFilename(mode, new ResData(mode.getResolution()));

            int status = -1;
            try
            {
                status = defaultConfig(objectPtr, selectedIndex, pathString, mode.getResolution().getName());
            }
            catch (Exception e)
            {
                logError("Exception: " + e.getMessage(), "needConfig", "", mode.getMedia(), mode, null);
            }
            catch (Error e)
            {
                logError("Error: " + e.getMessage(), "needConfig", "", mode.getMedia(), mode, null);
            }

            // Only the ConfigNotNeeded status returns false. Errors, exceptions and every other
            // status count as needing configuration. The native object created above is not
            // cleaned up in this method.
            if (status == DPStat_ConfigNotNeeded)
            {
                result = false;
            }

        }

        return result;
    }


    public boolean defaultConfig(IPrinter printer, IMode mode, ResData resData, boolean makeNew)
    {
        if (!loaded)
        {
            return false;
        }

        if (!printer.equals(this.printer))
        {
            clean();
            this.printer = printer;
        }

        boolean isObjCreated = false;
        if (objectPtr == 0)
        {
            objectPtr = createOemdpObj(printer.getName(), getDpName());
            isObjCreated = true;
        }

        //initialize oemDotPatternNames
        if (oemDotPatternNames.isEmpty())
        {
            getDotPatternNames(printer);
        }

        selectedIndex = oemDotPatternNames.indexOf(getDpName());

        if (mode == null || resData == null)
        {
            return false;
        }

        String permConfigFilename = getPermConfigFilename(mode, resData);
        String tempConfigFilename = getTempConfigFilename(mode, resData);
        // A leftover configFile from an earlier move that failed is settled before anything else.
        // If it is the temp file, it is promoted; in every case the cache is cleared.
        if (configFile != null)
        {
            if (configFile.exists()
                    && configFile.getAbsolutePath().equalsIgnoreCase(tempConfigFilename))    //move to permanent location
            {
                moveConfigFile(new File(tempConfigFilename), permConfigFilename);
                configFile = null;
            }
            else if (configFile.exists()
                    && configFile.getAbsolutePath().equalsIgnoreCase(permConfigFilename))
            {
                configFile = null;
                return true;         //the configuration is already in the permanent location
            }
            else //configFile is not at a known location
            {
                configFile = null; //we must wipe it and move on
            }
        }
        // An existing permanent file is kept unless makeNew asks for a new one.
        if (new File(permConfigFilename).exists()
                && !makeNew)
        {
            return true;  //the permanent file exists and no new one was requested
        }

        int status = -1;
        String resolutionName = getResolutionName(resData);
        double resX = getResX(resData);
        double resY = getResY(resData);
        if (isValidResData(resolutionName, resX, resY))
        {
            try
            {
                status = defaultConfig(objectPtr, selectedIndex, tempConfigFilename, resolutionName);
            }
            catch (Exception e)
            {
                logError("Exception: " + e.getMessage(), "defaultConfig", tempConfigFilename, mode.getMedia(), mode, resData);
            }
            catch (Error e)
            {
                logError("Error: " + e.getMessage(), "defaultConfig", tempConfigFilename, mode.getMedia(), mode, resData);
            }
        }
        else
        {
            status = DPStat_InvalidConfig;
        }
        // Only DPStat_Ok counts as success. This also sets lastStatus, which the log lines below
        // report.
        boolean success = processReturnCode(status);

        if (success)
        {
            moveConfigFile(new File(tempConfigFilename), permConfigFilename);
        }
        else if (status == this.DPStat_Cancel) //the operation was cancelled
        {
            File tempFile = new File(tempConfigFilename);
            if (tempFile.exists())
            {
                //move to permanent location
                moveConfigFile(tempFile, permConfigFilename); //we can still use this config
            }
            else
            {
                logError("Status: " + lastStatus.toString(), "defaultConfig", permConfigFilename, mode.getMedia(), mode, resData);
            }
        }
        else
        {
            logError("Status: " + lastStatus.toString(), "defaultConfig", permConfigFilename, mode.getMedia(), mode, resData);
        }

        // A native object created only for this call is released again, so that no native object
        // remains alive that this method created.
        if (isObjCreated)
        {
            clean();
        }

        return success;
    }


    /**
     * Opens the dot pattern's configuration dialog.
     *
     * @return the status of the configuration
     */
    public DPStat configureDlg(IPrinter printer, IMedia media, IMode mode, ResData resData)
    {
        if (!loaded)
        {
            return DPStat.BAD_PRINTER;
        }

        if (!printer.equals(this.printer))
        {
            clean();
            this.printer = printer;
        }

        boolean isObjCreated = false;
        if (objectPtr == 0)
        {
            objectPtr = createOemdpObj(printer.getName(), getDpName());
            isObjCreated = true;
        }

        //initialize oemDotPatternNames
        if (oemDotPatternNames.isEmpty())
        {
            getDotPatternNames(printer);
        }

        selectedIndex = oemDotPatternNames.indexOf(getDpName());

        if (media == null || mode == null || resData == null)
        {
            return DPStat.INVALID_CONFIG;
        }

        String permConfigFilename = getPermConfigFilename(mode, resData);
        String tempConfigFilename = getTempConfigFilename(mode, resData);

        // The current configuration is moved to the temp path before the dialog opens, so the
        // dialog edits a copy. If the dialog fails, the file stays at the temp path and is not
        // lost.
        if (configFile != null)
        {
            if (configFile.exists()
                    && configFile.getAbsolutePath().equalsIgnoreCase(permConfigFilename))
            {
                //move file to temporary location.
                moveConfigFile(new File(permConfigFilename), tempConfigFilename);
            }
            else if (configFile.exists()
                    && configFile.getAbsolutePath().equalsIgnoreCase(tempConfigFilename))
            {
                //we don't have to do anything, we have a local file that will be used.
            }
            //in every case the cache is wiped
            configFile = null;
        }
        else //configFile was null
        {

            //we must treat the permanent file as if it were a temporary file, that way if we screw something up
            //  in the configDlg, then we never lose our current settings file
            File permFile = new File(permConfigFilename);
            if (permFile.exists())
            {
                //move file to temporary location, we never want to lose our current config.
                moveConfigFile(permFile, tempConfigFilename);
            }
        }

        int status;
        String mediaGroup = media.getMediaGroup().getName();
        // The default group's display name is swapped for a fixed token before it is passed to the
        // native dialog. For example, "X[<default>]" becomes "X[_Ungrouped_]".
        if (mediaGroup.contains(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
        {
            mediaGroup = mediaGroup.replace(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME, "_Ungrouped_");
        }
        String mediaName = media.getFullName() + "[" + mediaGroup + "]";
        String modeName = mode.getName();
        String resName = getResolutionName(resData);
        double resX = getResX(resData);
        double resY = getResY(resData);
        if (isValidResData(resName, resX, resY))
        {
            try
            {
                status = configureDlg(objectPtr, selectedIndex, tempConfigFilename, mediaName, modeName, resName, resX, resY);
            }
            catch (Exception e)
            {
                status = -1;
                logError("Exception: " + e.getMessage(), "configureDlg", tempConfigFilename, media, mode, resData);
            }
            catch (Error e)
            {
                status = -1;
                logError("Error: " + e.getMessage(), "configureDlg", tempConfigFilename, media, mode, resData);
            }
        }
        else
        {
            status = DPStat_InvalidConfig;
        }
        boolean success = processReturnCode(status);

        if (success)
        {
            //move to permanent location
            moveConfigFile(new File(tempConfigFilename), permConfigFilename);
        }
        else if (status == this.DPStat_Cancel) //the dialog was cancelled
        {
            File tempFile = new File(tempConfigFilename);
            if (tempFile.exists())
            {
                //move to permanent location
                moveConfigFile(tempFile, permConfigFilename); //we can still use this config
            }
            else
            {
                logError("Status: " + lastStatus.toString(), "configureDlg", permConfigFilename, media, mode, resData);
            }
        }
        else
        {
            logError("Status: " + lastStatus.toString(), "configureDlg", permConfigFilename, media, mode, resData);
        }
        if (isObjCreated)
        {
            clean();
        }

        // The return value is the status that processReturnCode recorded. Exceptions are recorded
        // as ERROR, and ConfigNotNeeded is recorded as UNKNOWN.
        return lastStatus();
    }

    private String getResolutionName(ResData resData)
    {
        String resName = resData.toString();
        String result = resName;
        Resolution res = resData.getResolution();
        if (res != null)
        {
            result = getResolutionName(res.toString());
        }
        else
        {
            result = getResolutionName(resName);
        }
        return result;
    }

    private String getResolutionName(String resName)
    {
        String result = resName;
        // Names containing "@" are passed through unchanged, even if they also contain "x". A "#"
        // suffix is removed and the rest is resolved again. For example, "720.4#2" becomes "720".
        if (resName.contains("@"))    //CrossRes still contains "x"
        {
            //do nothing
        }
        else if (resName.contains("#"))
        {
            result = getResolutionName(resName.substring(0, resName.indexOf("#")));
        }
        else if (resName.contains("x"))
        {
            result = getCrossResName(resName);    //CrossRes still contains "x"
        }
        else if (resName.contains("."))
        {
            result = Integer.toString(getRoundedRes(resName));
        }
        return result;
    }

    private String getCrossResName(String resName)
    {
        String result = resName;
        String[] xys = resName.split("x");
        if (xys.length == 2)
        {
            result = "" + getRoundedRes(xys[0]) + "x" + getRoundedRes(xys[1]);
        }
        return result;
    }

    /**
     * Rounds a decimal dpi string to an int by its first two fraction digits. For example, "719.5"
     * becomes "720" and "719.49" becomes "719". Inputs containing "#", "x" or "@" give -1, as do
     * numbers that fail to parse.
     */
    private int getRoundedRes(String res)
    {
        String resName = res;
        int result = Integer.MIN_VALUE;
        if (resName.contains("#"))
        {
            result = -1;
        }
        else if (resName.contains("x"))
        {
            result = -1;
        }
        else if (resName.contains("@"))
        {
            result = -1;
        }
        else if (res.contains("."))
        {
            int left = 0;
            int right = 0;
            try
            {
                left = Integer.valueOf(resName.substring(0, resName.indexOf(".")));
                String rightString = resName.substring(resName.indexOf(".") + 1);
                // A single fraction digit is padded, so ".5" reads as 50 and not 5. Anything past
                // two digits is cut off.
                if (rightString.length() == 1)
                {
                    rightString = rightString + "0";
                }
                else if (rightString.length() > 2)
                {
                    rightString = rightString.substring(0, 2);
                }
                right = Integer.valueOf(rightString);
            }
            catch (NumberFormatException e)
            {
                //this should never happen, but just in case assume -1;
                ErrorLog.getInstance().logWarning(e.getLocalizedMessage() + "\tThis shouldn't have happened.  "
                        + "onyx.core.printer.OEMDotPattern.getResolutionName(" + resName + ")");
                left = -1;
                right = 0;
            }
            // Rounding is half-up on the truncated two-digit fraction.
            if (right >= 50)
            {
                left++;
            }
            result = left;
        }
        else //this res has no "x" or "." so assume it is already set in dpi
        {
            try
            {
                result = Integer.valueOf(resName);
            }
            catch (NumberFormatException e)
            {
                //this should not happen, but just in case assume -1
                result = -1;
            }
        }
        return result;
    }

    private double getResX(ResData resData)
    {
        return resData.getResolution().getProcessResX();
    }

    private double getResY(ResData resData)
    {
        return resData.getResolution().getProcessResY();
    }

    /**
     * Only the UNSUPPORTED_RESOLUTION name is rejected; resX and resY are not checked.
     */
    private boolean isValidResData(String resName, double resX, double resY)
    {
        boolean result = true;
        if (resName.equals(UNSUPPORTED_RESOLUTION))
        {
            result = false;
        }
        return result;
    }

    /**
     * Turns a native status into lastStatus. Codes 7 and 8 have no enum entry here, so they map to
     * UNKNOWN.
     */
    private boolean processReturnCode(int status)
    {
        boolean result = false;
        switch (status)
        {
            case DPStat_Error:
                lastStatus = DPStat.ERROR;
                break;
            case DPStat_Ok:
                lastStatus = DPStat.OK;
                result = true;
                break;
            case DPStat_BadPrinter:
                lastStatus = DPStat.BAD_PRINTER;
                break;
            case DPStat_Unsupported:
                lastStatus = DPStat.UNSUPPORTED;
                break;
            case DPStat_InvalidConfig:
                lastStatus = DPStat.INVALID_CONFIG;
                break;
            case DPStat_InvalidBuffer:
                lastStatus = DPStat.INVALID_BUFFER;
                break;
            case DPStat_MemErr:
                lastStatus = DPStat.MEM_ERR;
                break;
            case DPStat_Cancel:
                lastStatus = DPStat.CANCEL;
                break;
            default:
                lastStatus = DPStat.UNKNOWN;
        }
        return result;
    }

    /**
     * Parses "OEM(Name)" or "OEM(Name,Option)". The text before "(" must not be empty, and there
     * must be exactly one "(", or the name is marked invalid and both parts are cleared. A comma
     * with nothing after it gives an empty option.
     */
    public void setName(String newName)
    {
        String[] firstParts = newName.split("\\(");
        if (firstParts.length == 2
                && !firstParts[0].equals(""))
        {
            String[] secondParts = firstParts[1].split("\\)");
            // Without a comma the option is set to "", not null, so getName gives "OEM(Name)".
            if (secondParts[0].contains(","))
            {
                String[] nameParts = secondParts[0].split(",", -1);
                if (nameParts.length != 2)
                {
                }
                oemNameString = nameParts[0];
                oemOptionString = nameParts[1];
            }
            else
            {
                oemNameString = secondParts[0];
                oemOptionString = "";
            }
            isValidPattern = true;
        }
        else
        {
            isValidPattern = false;
            oemNameString = null;
            oemOptionString = null;
        }
    }

    /**
     * Gives null for names that are not in OEM( ) form. equals and hashCode rely on this, so two
     * invalid patterns compare equal.
     */
    @Override
    public String getName()
    {
        if (isValidPattern)
        {
            return getRipQueueNamingConvention();
        }

        return null;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setAvailable(boolean value)
    {
        available = value;
    }

    public void setEditable(boolean value)
    {
        editable = value;
    }

    /**
     * This only calls the superclass. The native object is not freed here, so owners must call
     * clean().
     */
    @Override
    public void finalize()
    {
        try
        {
            super.finalize();
        }
        catch (Throwable ex)
        {
            // ignored
        }
    }


    /**
     * This releases the native object and clears the cached names and the other caches (hasPatterns,
     * hasOptions, supportsAutoInkRstrSeps), so after a printer change no values from the previous
     * printer remain.
     */
    public void clean()
    {
        if (loaded)
        {
            oemDotPatternNames.clear();
            hasPatterns = false;
            hasOptions = null;
            supportsAutoInkRstrSeps = null;
            if (objectPtr != 0)
            {
                try
                {
                    destroyOemdpObj(objectPtr);
                }
                catch (NativeException e)
                {
                    logError(e.getLocalizedMessage(), "clean", "", null, null, null);
                }
            }
            // objectPtr is reset even when destroy throws, so the next call creates a fresh native
            // object and never reuses a pointer that may already be freed.
            objectPtr = 0;
        }
    }

    /**
     * This method finds out if the configuration file for the specified
     * mode and resolution (data) exists on the disk.
     */
    public boolean hasConfigurationFile(IMode mode, ResData data)
    {
        boolean exists = false;

        // A cached configFile takes priority over the paths on disk. It is cleared when it is the
        // permanent path, or when it is the temp path and no longer exists. Any other path is
        // kept. Paths are compared here with case, while the config methods ignore case.
        if (configFile != null)
        {
            exists = configFile.exists();
            // we're using the permanent configuration
            // file - however, we may have been using the
            // temporary configuration file
            if (configFile.getAbsolutePath().equals(getPermConfigFilename(mode, data)))
            {
                configFile = null;
            }
            else if (configFile.getAbsolutePath().equals(getTempConfigFilename(mode, data)))
            {
                //configFile is set to temp location
                if (!exists)
                {
                    configFile = null;
                }
            }
            else //configFile is at an unknown location; it is kept
            {
            }
        }
        else if (mode != null
                && data != null)
        {
            //check in the permanent location
            File permConfigFile = new File(getPermConfigFilename(mode, data));
            //check in the temporary location
            File tempConfigFile = new File(getTempConfigFilename(mode, data));
            if (permConfigFile.exists() || tempConfigFile.exists())
            {
                exists = true;
            }
            else
            {
                exists = false;
            }
        }
        return exists;
    }

    private String getPermConfigFilename(IMode mode, ResData data)
    {
        // There is one configuration file per mode repository. The resolution argument does not
        // affect the permanent path.
        return mode.getRepository().getPath() + "/" + DEFAULT_FILE_NAME;
    }

    private String getTempConfigFilename(IMode mode, ResData data)
    {
        // The temp path includes both the mode name and the ResData text, so different resolutions
        // of one mode do not overwrite each other in temp_dir.
        return OnyxApp.getProperty("temp_dir") + "/" + mode.getName() + "_" + data.toString() + "_" + DEFAULT_FILE_NAME;
    }

    /**
     * Moves the configuration file specified to permFilename.
     * On failure the file is kept as the cached configFile.
     *
     * @param tempFile
     * @param permFilename
     */
    private void moveConfigFile(File tempFile, String permFilename)
    {
        // A move that fails or is skipped leaves tempFile cached in configFile, so the next call
        // can find it and retry. Any old permanent file is deleted before the rename.
        boolean success = false;
        if (tempFile.exists() && permFilename != null)
        {
            File permFile = new File(permFilename);
            if (tempFile.canRead())
            {
                //delete the permFile location
                if (permFile.exists())
                {
                    permFile.delete();
                }
                success = tempFile.renameTo(permFile);
            }

        }
        if (success)
        {
            configFile = null;
        }
        else
        {
            configFile = tempFile;
        }
    }

    public void logError(String error, String function, String configFilename, IMedia media, IMode mode, ResData resData)
    {
        ErrorLog.getInstance().logError(error
                + "\t\tin OEMDotPattern." + function
                + "\n\tobjectPtr=" + objectPtr + ",selectedIndex=" + selectedIndex
                + "\n\tpathString=" + configFilename
                + "\n\tprinter: " + (media != null ? media.getMediaGroup().getPrinter().getName() : "null")
                + "\n\tmedia group: " + (media != null ? media.getMediaGroup().getName() : "null")
                + "\n\tmedia: " + (media != null ? media.getName() : "null")
                + "\n\tmode: " + (mode != null ? mode.getName() : "null")
                + "\n\tresolutionData: " + (resData != null ? getResolutionName(resData) + " with (" + getResX(resData) + " x " + getResY(resData) + ")" : "null")
        );
    }

    private static native void RegisterNatives();

    private static native long createOemdpObj(String printerName, String dpName);

    private static native void destroyOemdpObj(long objectPtr);

    private static native boolean hasDotPatterns(long objectPtr);

    private static native boolean hasOemdpOptions(long objectPtr, int index);

    private static native boolean supportsOemdpAutoInkRstrSeps(long objectPtr, int index, int bpp, int resX, int resY);

    private static native String[] getOEMDotPatterns(long objectPtr);

    private static native String getOption(long objectPtr, int dpIndex);

    private static native int defaultConfig(long objectPtr, int dpIndex, String outputFile, String resolution);

    private static native int configureDlg(long objectPtr, int dpIndex, String outputFile,
            String media, String mode, String resolution, double resX, double resY);


    /**
     * Returns a clone of this object with its own copies of the options cache and the dot pattern names.
     *
     * @return the clone
     */
    @Override
    public OEMDotPattern clone()
    {
        try
        {
            // super.clone copies objectPtr, so the clone is given its own native object here, and
            // clean() on either one leaves the other's native object alive.
            OEMDotPattern clone = (OEMDotPattern) super.clone();
            if (objectPtr != 0)
            {
                clone.objectPtr = createOemdpObj(printer.getName(), getDpName());
            }
            if (hasOptions != null)
            {
                //redo the shallow clone that was provided by default
                clone.hasOptions = new boolean[hasOptions.length];
                clone.hasOptions = Arrays.copyOf(hasOptions, hasOptions.length);
            }

            // The names list gets a fresh copy here so that clean() on one object, which clears
            // the list, leaves the other's names in place. The supportsAutoInkRstrSeps cache is
            // still shared with the original.
            clone.oemDotPatternNames = new ArrayList<String>();
            for (String s : oemDotPatternNames)
            {
                clone.oemDotPatternNames.add(s);
            }

            return clone;
        }
        catch (CloneNotSupportedException ex)
        {
            throw new InternalError();
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;   //are same object references
        }          //require that they are of the same type.
        if (!(obj instanceof OEMDotPattern))
        {
            return false;
        }          //check fields
        OEMDotPattern other = (OEMDotPattern) obj;
        String name = this.getName();        //min requirements to be equal.  the names of the DP.
        if (name != null ? !name.equals(other.getName()) : other.getName() != null)
        {
            return false;
        }    //the printer is not compared
        return true;
    }

    @Override
    public int hashCode()
    {
        String name = getName();
        return name != null ? name.hashCode() : 0;
    }
}
