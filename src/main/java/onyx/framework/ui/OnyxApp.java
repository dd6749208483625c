package onyx.framework.ui;

import java.awt.Frame;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.prefs.PreferenceChangeListener;

import javax.swing.JFrame;

import net.jcip.annotations.GuardedBy;

import onyx.framework.jni.exceptions.SecurityException;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.security.Definitions.GlobalFeature;
import onyx.framework.security.Definitions.LicenseLimits;
import onyx.framework.security.Definitions.LicenseType;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.AppPreferences;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileStoreConverter;
import onyx.framework.utils.StringUtils;

/**
 * This class is a container class for application properties and settings.
 *
 */
public class OnyxApp
{

	public static final String ONYX_PSHOP_DIR = "onyx_home_dir";
	public static final String APP_HOME_DIR = "app_home_dir";
	public static final String TEMP_DIR = "temp_dir";
	public static final String SETTINGS_DIR = "settings_dir";
	public static final String REPOSITORY_DIR = "repository_dir";
	public static final String BROWSE_DIR = "browse_dir";
	public static final String BROWSE_HISTORY = "browse_history";
	public static final String IMPORT_EXPORT_DIR = "import_export_dir";
	public static final String INPUT_DIR = "input_dir";
	public static final String PROFILES_DIR = "profiles_dir";
	public static final String SAMPLES_DIR = "samples_dir";
	public static final String CUTTER_DIR = "cutter_dir";
	public static final String SHARED_LIB_DIR = "shared_lib_dir";
	public static final String USE_SYSTEM_TRAY = "use_system_tray";
	
	
	@GuardedBy("OnyxApp.class") private static OnyxApp ourInstance;
	
	private static final String DATA_OBJECT = "appSettings.xml";
	
	private Frame frame;

	// receives the files chosen in showOpenFileDialog
	private onyx.framework.hotfolder.IFileReceiver fileReceiver;
	
	private static final Object settingsLock = new Object();
	public static final String DEFAULT_PREFS_FILE = "app.properties";
	private static AppPreferences prefs;
	public static boolean headless = false;
	private static boolean runJavaOnlyExecution = false; 
	
	private static boolean useDebugDLLs = false;
	private static boolean debuggingOn = false;
	
	public static synchronized OnyxApp getInstance()
	{
		if (ourInstance == null)
		{
			ourInstance = new OnyxApp();
		}
		return ourInstance;
		
	}
	
	public void initializeAndConvert(String workingDir, String filePath)
	{
		// The converter may return null; in that case plain preferences are loaded from workingDir
		// as the file path. That path also creates the frame, which is why it returns straight
		// away.
		prefs = FileStoreConverter.convert(workingDir, new File(filePath, DATA_OBJECT).getAbsolutePath());
		
		if (prefs == null)
		{
			initialize(workingDir);
			return; // no need to go further
		}
		
		frame = new JFrame();
	}
	
	
	public void initialize()
	{
		initialize(null, null);
	}
	
	public void initialize(String filePath)
	{
		initialize(null, filePath);
	}
		
	public void load3rdPartyDlls()
	{
		boolean brc;
		String strParentDir = System.getProperty("user.dir");
		brc = true;
		// Probes the working directory and up to two parent levels for System\OnxLib.dll, stopping
		// at the first match. The path is built by string concatenation with Windows separators,
		// so no separator is added between user.dir and "System".
		for (int x = 0; x < 3; x++)
		{
			File f = new File(strParentDir + "System\\OnxLib.dll");
			if (f.exists() && f.isDirectory() == false)
			{
				brc = true;
				break;
			}
			strParentDir += "\\..\\";
		}

		if (brc)
		{
			// The file set is empty, so the load loop never runs.
			String[] astrFileSet =
			{};
			for (int iFileName = 0; iFileName < astrFileSet.length; iFileName++)
			{
				try
				{
					System.load(strParentDir + "\\System\\" + astrFileSet[iFileName]);
				}
				catch (java.lang.Exception err)
				{
					err.printStackTrace();
				}
				catch (java.lang.UnsatisfiedLinkError err)
				{
					err.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * This method is called to set custom preferences values.
	 * 
	 * @param filePath
	 *            path to the exact location of the local settings file
	 */
	public void initialize(String strDataObjDirectory, String filePath)
	{
		// This replaces the shared static preferences for every caller, not just this instance.
		prefs = AppPreferences.getAppPreferences(strDataObjDirectory, filePath);
		frame = new JFrame();
	}
	
	public static void setRunJavaOnly(boolean runJava)
	{
		ErrorLog.getInstance().logInfo("Running the Application in Java Only Mode.");
		runJavaOnlyExecution = runJava;
			
	}

	public static boolean runJavaOnly()
	{
		return runJavaOnlyExecution;				
	}
	
	/**
	 * Returns true if the system preferences has a value for the given key.
	 * 
	 * @param strPropName
	 *            name of the system preference
	 * @return true if found, false otherwise
	 */
	public static boolean hasProperty(String strPropName)
	{
		return (getProperty(strPropName) != null);
	}
	
	/**
	 * Gets the system property value for the given key.
	 * 
	 * @param strPropName
	 *            name of the system preference
	 * @return null if not found
	 */
	public static String getProperty(String strPropName)
	{
		// Before any initialize call, prefs is null, so every getter returns null and every setter
		// does nothing.
		synchronized (settingsLock)
		{
			return prefs == null ? null : prefs.getSystemKey(strPropName, (String) null);
		}
	}
	
	public static void setProperty(String strPropName, String value)
	{
		synchronized (settingsLock)
		{
			if (prefs != null)
			{
				// Null names or values are dropped silently rather than stored or removed.
				if (strPropName != null && value!=null)
				{
					prefs.setSystemKey(strPropName, value);
				}
			}
		}
	}
		
	/**
	 * Returns true if the user preferences has a value for the given key.
	 * 
	 * @param strPropName
	 *            name of the user preference
	 * @return true if found, false otherwise
	 */
	public static boolean hasUserProperty(String strPropName)
	{
		return (getUserProperty(strPropName) != null);
	}
	
	/**
	 * Gets the user property value for the given key.
	 * 
	 * @param strPropName
	 *            name of the user preference
	 * @return null if not found
	 */
	public static String getUserProperty(String strPropName)
	{
		synchronized (settingsLock)
		{
			return prefs == null ? null : prefs.getUserKey(strPropName, (String) null);
		}
	}
	
	public static void setUserProperty(String strPropName, String value)
	{
		synchronized (settingsLock)
		{
			if (prefs != null)
			{
				if (strPropName != null && value!=null)
				{
					prefs.setUserKey(strPropName, value);
				}
			}
		}
	}
	
	/**
	 * This does nothing if the preferences were never initialized. Unlike the getters and setters,
	 * it does not take settingsLock.
	 */
	public static void commitProperties()
	{
		if (prefs != null)
		{
			prefs.commit();
		}
	}
	
	public void checkKey()
	{
		// Java-only mode skips the license key check.
		if (runJavaOnly())
		{
			return;
		}
	}

	public static String getVersionNumber()
	{
		// the version number is retrieved by first checking the application properties
		String strVerNum = getProperty("app_version");
		// The application property takes precedence over the customizer value, and a missing
		// version comes back as an empty string, never null.
		if (strVerNum == null)
		{
			// if not found, then try the customizer
			strVerNum = Customizer.getInstance().getString("version_number");
		}

		strVerNum = (strVerNum == null) ? "" : strVerNum;

		return strVerNum;
	}
	
	public static boolean useProductivityMode()
	{
		// Reading this flag stores "true" the first time it is missing.
		return Boolean.parseBoolean(getProperty("productivity_mode_flag", "true"));
	}
	
	public int getNumRips() 
	{
		if (runJavaOnly())
		{
			// In Java-only mode the security provider is not consulted, and one RIP and one
			// printer are reported. A SecurityException reports zero.
			return 1;
		}
		try
		{
			return OnyxSecurityManager.getProvider().getNumRips();
		}
		catch (SecurityException e)
		{
			return 0;
		}
	}
	
	public int getNumPrinters()
	{
		if (runJavaOnly())
		{
			return 1;
		}
		try
		{
			return OnyxSecurityManager.getProvider().getMaxNumSupportedPrinters();
		}
		catch (SecurityException e)
		{
			return 0;
		}
	}
	
	public boolean isDemoKey()
	{
		if (runJavaOnly())
		{
			return false;
		}
		LicenseType licType = OnyxSecurityManager.getProvider().getLicenseType();
		// Dealer and beta licenses count as demo keys.
		if (licType.equals(LicenseType.LICENSETYPE_DEALER) || 
			licType.equals(LicenseType.LICENSETYPE_BETA))
			return true;
	
		return false;
	}

	public boolean isWatermarkEnabled()
	{
		if (runJavaOnly())
		{
			return false;
		}

		if (OnyxSecurityManager.getProvider().isGlobalFeatureSupported(GlobalFeature.GLOBALFEATURE_WATERMARK))
			return true;

		return false;
	}  
	
	public Calendar getExpireDate() {
		
		try 
		{
			if ( !OnyxSecurityManager.getProvider().isLicenseLimitSupported(LicenseLimits.LICENSELIMITS_EXPIREDATE))
			{
				return null;
			}
			// packed as year << 16 | month << 8 | day
			int expireDate = OnyxSecurityManager.getProvider().getLicenseExpirationDate();
				
			// Rebuilds the packed date: year is the bits above 16, the next byte is a 1-based
			// month and the low byte is the day. GregorianCalendar months are 0-based, so 1 is
			// subtracted. For example, 0x07E8030F gives year 2024, month byte 3 (April's index in
			// Calendar terms is 3, so this is March after the -1) and day 15.
			return new GregorianCalendar(expireDate >> 16, ((expireDate >> 8) & 0xFF) - 1, expireDate & 0xFF);
		} 
		catch (SecurityException e) 
		{
			return null;
		}
	}
	
	public Integer getDaysLeftToExpire() {
		Calendar currentDate = Calendar.getInstance();
		Calendar expireDate = getExpireDate();
		int daysLeft = 0;
		
		// Null means the license has no expiry limit or the provider raised a SecurityException,
		// not that zero days remain.
		if (expireDate == null)
			return null;
		
		// Counts whole days by stepping the current time one day at a time. The result is positive
		// before expiry and zero or negative after it. The expiry calendar is at midnight while
		// the current time carries a time of day, so on the expiry day itself the count is zero.
		if (currentDate.before(expireDate)) {
			while (currentDate.before(expireDate)) {
				currentDate.add(Calendar.DATE, 1);
				daysLeft += 1;
			}
		}
		else {
			while (currentDate.after(expireDate)) {
				currentDate.add(Calendar.DATE, -1);
				daysLeft += -1;
			}
		}
		
		return daysLeft;
	}

	/**
	 * Constructed only through getInstance, which holds the class lock, so the library probe runs
	 * once per instance creation.
	 */
	private OnyxApp()
	{
		// the third party dlls will be loaded automatically
		load3rdPartyDlls();
	}

	/**
	 * This goes through getInstance, so it may create the singleton and run the library probe. The
	 * frame is null until an initialize method or setOwningFrame runs.
	 */
	public static Frame getOwningFrame()
	{
		return OnyxApp.getInstance().frame;
	}
	
	public static void setOwningFrame(Frame frame)
	{
		OnyxApp.getInstance().frame = frame;
	}

	/**
	 * @return the media manager's main window (only the media manager asks for it)
	 */
	public static onyx.mediamanager.MediaManagerApp getAppWindow()
	{
		return onyx.mediamanager.MediaManagerApp.getInstance();
	}
	
	/**
	 * Sets the receiver of the files the user picks in showOpenFileDialog (e.g. the application
	 * that adds them to its job).
	 */
	public void setFileReceiver(onyx.framework.hotfolder.IFileReceiver receiver)
	{
		fileReceiver = receiver;
	}

	/**
	 * Shows the platform's own file dialog (starting in the "browse_dir" folder) and hands each
	 * file picked to the file receiver; nothing happens without a receiver.
	 */
	public void showOpenFileDialog()
	{
		if (fileReceiver == null)
		{
			ErrorLog.getInstance().logWarning("No file receiver set for the open file dialog");
			return;
		}
		java.awt.FileDialog dialog = new java.awt.FileDialog(getOwningFrame(), "", java.awt.FileDialog.LOAD);
		dialog.setMultipleMode(true);
		String dir = getProperty(BROWSE_DIR);
		if (dir != null)
		{
			dialog.setDirectory(dir);
		}
		dialog.setVisible(true);
		File[] files = dialog.getFiles();
		if (files.length > 0 && files[0].getParentFile() != null)
		{
			setProperty(BROWSE_DIR, files[0].getParentFile().getAbsolutePath());
		}
		for (File file : files)
		{
			fileReceiver.fileReceived(file);
		}
	}

	public static String getProperty(String path, String defaultValue)
	{
		// A missing system property is written back with the default, so a caller's default
		// becomes the stored value from then on. A null default is not stored, because setProperty
		// skips null values.
		String value = getProperty(path);
		
		if (value == null)
		{
			setProperty(path, defaultValue);
			return defaultValue;
		}
		
		return value;
	}
	
	public static Locale setLocale(Locale newLocale)
	{
		// A null argument falls back to the locale chosen from the "language" property. That
		// lookup may also seed the "metric" property.
		if (newLocale == null)
		{
			newLocale = getRunningLocale();
		}
		Locale.setDefault(newLocale);
		return newLocale;
	}
	
	public static Locale getRunningLocale()
	{
		Locale newLocale = Locale.getDefault();
		String language = OnyxApp.getProperty("language");
		// A missing value, "system_default" or an unrecognised name all leave the JVM default
		// locale in place.
		if (language != null &&  !language.equals("system_default"))
		{
			if (language.equals("english"))
				newLocale = Locale.ENGLISH;
			else if (language.equals("chinese_simplified"))
				newLocale = Locale.SIMPLIFIED_CHINESE;
			else if (language.equals("chinese_traditional"))
				newLocale = Locale.TRADITIONAL_CHINESE;
			else if (language.equals("czech"))
				newLocale = new Locale("cs");
			else if (language.equals("dutch"))
				newLocale = new Locale("nl");
			else if (language.equals("french"))
				newLocale = Locale.FRENCH;
			else if (language.equals("german"))
				newLocale = Locale.GERMAN;
			else if (language.equals("greek"))
				newLocale = new Locale("el");
			else if (language.equals("hungarian"))
				newLocale = new Locale("hu");
			else if (language.equals("italian"))
				newLocale = Locale.ITALIAN;
			else if (language.equals("korean"))
				newLocale = Locale.KOREAN;
			else if (language.equals("japanese"))
				newLocale = Locale.JAPANESE;
			else if (language.equals("polish"))
				newLocale = new Locale("pl");
			else if (language.equals("portuguese"))
				newLocale = new Locale("pt");
			else if (language.equals("russian"))
				newLocale = new Locale("ru");
			else if (language.equals("spanish"))
				newLocale = new Locale("es");
			else if (language.equals("turkish"))
				newLocale = new Locale("tr");
		}
		
		// check if the metric/english setting is set
		// if it is not set, then check if the system default is set to US English
		String metric = getProperty("metric");
		// A missing "metric" setting is seeded once from the JVM default locale: US English means
		// false and anything else means true. Locale.getDefault() is read before any setLocale
		// call, so it reflects the startup default.
		if (metric == null)
		{
			if ( !Locale.getDefault().equals(Locale.US))
			{
				setProperty("metric", "true");
			}
			else
			{
				setProperty("metric", "false");
			}			
		}
		
		return newLocale;
	}
	
	/**
	 * Returns true if the debugging flavors of the onyx DLLs should be used
	 */
	public static boolean useDebugDLLs()
	{
		return useDebugDLLs;
	}

	/**
	 * Set flag to determine which flavor of the onyx dlls to use
	 * 
	 * @param flag boolean flag to use the debug or release flag
	 */
	public static void setUseDebugDLLs(boolean flag)
	{
		useDebugDLLs = flag;
	}

	/**
	 * Returns true if debugging features should be activated
	 */
	public static boolean debugMode()
	{
		return debuggingOn;
	}

	/**
	 * Activates debugging features in the app
	 */
	public static void setDebugMode(boolean flag)
	{
		debuggingOn = flag;
	}
	
	/**
	 * These listener methods do not check for null. They require an initialize call to have set
	 * prefs first.
	 */
	public static void addSystemPreferenceChangeListener( PreferenceChangeListener listener )
	{
		prefs.addSystemPreferenceChangeListener(listener);
	}

	public static void removeSystemPreferenceChangeListener( PreferenceChangeListener listener )
	{
		prefs.removeSystemKeyListener(listener);
	}
	
	public static void addUserPreferenceChangeListener( PreferenceChangeListener listener )
	{
		prefs.addUserPreferenceChangeListener(listener);
	}

	public static void removeUserPreferenceChangeListener( PreferenceChangeListener listener )
	{
		prefs.removeUserKeyListener(listener);
	}
	
	/**
	 * Method displays the program's help content
	 * Makes use of the help URL provided by the customizer.
	 */
	public static void showHelp()
	{
		// get the URL to the help content
		URL helpUrl = Customizer.getInstance().getURL("help_url");

		if (helpUrl == null)
			return;

		// handle for "file" protocols - check that the file exists
		if (helpUrl.getProtocol().equals("file"))
		{
			String path = helpUrl.getPath();
			// Drops the leading slash of a file URL path, such as "/C:/...", so the result works
			// as a local Windows path.
			if (path.startsWith("/"))
				path = path.substring(1);
			path = StringUtils.decodeURL(path);

			// If the configured help file is missing, the code falls back to
			// Help/<language>/default.htm for the default locale, then for English. It gives up
			// only if neither exists. A non-English locale with no English file also ends here.
			if ( !new File(path).exists())
			{
				// get system default locale
				Locale sysDefaultLocale = Locale.getDefault();
				
				// if need be, reassign to system default English
				path = String.format("Help/%s/default.htm", LocaleUtilities.getOnyx3Language(sysDefaultLocale));
				if (!new File(path).exists() && 
					!sysDefaultLocale.getLanguage().equals(Locale.ENGLISH.getLanguage()))
				{
					path = String.format("Help/%s/default.htm", LocaleUtilities.getOnyx3Language(Locale.ENGLISH));
					if (!new File(path).exists())
					{
						return; // give up
					}
				}
				
				// set the help url to point to that specified by path
				try
				{
					// If building the URL fails, the original helpUrl is kept and displayed.
					helpUrl = new URL("file", "", path);
				}
				catch (MalformedURLException e)
				{
					// don't need to address exception
				}
			}
		}
		
		// handle for any '%s' delimiters (for language attribute substitution)
		if (helpUrl.getPath().contains("%s"))
		{			
			// seed the language string placeholder (ie. %s) in the URL string
			Locale sysDefaultLocale = Locale.getDefault();
			try
			{
				helpUrl = new URL(String.format(helpUrl.toString(), 
						LocaleUtilities.getOnyx3Language(sysDefaultLocale)));
			}
			catch (MalformedURLException e)
			{
				// just log details of exception thrown and proceed with displaying URL
				ErrorLog.getInstance().logError("Unable to parse help URL: " + helpUrl.toString());								
			}
		}
		
		// display the URL
		BrowserControl.displayURL(helpUrl);
	}
}
