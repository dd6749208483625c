package onyx.keyviewer;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;

/**
 * Main application entry
 */

public class KeyViewerApp
{
	/**
	 * Indicates the prefs directory location.
	 */
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + "Settings";
	/**
	 * Settings are kept in Settings/KeyViewerAppData under the working directory.
	 */
	private static final String APP_DATA_STORE = "KeyViewerAppData";
	
	private static boolean debugEnabled = false;
	private static FileOutputStream lockFile;        // stream held open on the lock file while the program runs
	private static File lockFileRef;										// this file references the lockFile
	private static Point startingLocation; 				// saved window location from last use
	private static Locale locale = null; 					// The locale to setup

	static KeyViewerApp appInstance;

	private static File updateFile = null;  		// Specifies the path of a key update file that is automatically imported
	private static File customJar = null;   		// Specifies the path of a .jar that can be selected as a custom theme
	
	static {
		appInstance = null;
	}
	
	// private constructor as this is a singleton
	private KeyViewerApp() {}

	final void showframe() {
		// Determine what the default window location should be
		startingLocation = FramePlacement.getSavedLocation(KeyViewerFrame.class.getName());

		// Find the monitor that holds the saved location
		GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = environment.getScreenDevices();
		// With a null configuration the frame opens on the default screen.
		GraphicsConfiguration monitor = null; // If there's just one monitor then we use 'null' for the GraphicsConfiguration
		
		if (devices != null && devices.length > 1)
		{
			for (int i = 0; i < devices.length; i++)
			{
				GraphicsConfiguration config = devices[i].getDefaultConfiguration();
				Rectangle virtualBounds = config.getBounds();
				
				// Only the x coordinate is tested. The first screen whose right edge lies past the
				// saved x is chosen, so screens are assumed to be laid out left to right in device
				// order.
				if( startingLocation.x < (virtualBounds.x + virtualBounds.width) )
				{
					monitor = config; // Found the monitor that we want to use
					break;
				}
			}
		} // end if(screens)

		KeyViewerFrame frame = new KeyViewerFrame(this, monitor);
		
		// In update mode the frame is never shown: the update is imported and the process exits
		// with status 0.
		if (updateFile != null) {
			frame.refreshKeyModel();
			frame.updateLicense(updateFile);
			System.exit(0);
			return;
		}
				
		frame.setVisible(true);		
	}

	/**
	 * Entry point to the application.
	 * @param args Command line arguments
	 */
	public static void main(String[] args) {
		if (args.length > 0) {
			parseCommandLine(args);
		}
		
		// Initialize the application
		OnyxApp app = OnyxApp.getInstance();
		String storeDir = new File(ROOT_DATA_STORE, APP_DATA_STORE).getAbsolutePath();
		File xml = new File(storeDir, "app.properties");
		app.initializeAndConvert(xml.getAbsolutePath(), new File(ROOT_DATA_STORE, APP_DATA_STORE).getAbsolutePath());

		// System properties are set after the settings are loaded, because they read and write
		// OnyxApp properties.
		setSystemProperties();

		if (customJar != null) {
			Customizer cust = Customizer.getInstance();
			cust.setFile(customJar);
		}
		// A theme that is missing or invalid falls back to lib/data.jar.
		if (!Customizer.getInstance().isValid()) {
			Customizer.getInstance().setFile(new File("lib/data.jar"));
		}

		// initialize the locale
		locale = OnyxApp.setLocale(locale);  // null value is ok
				
		LookAndFeelManager.setNativeLookAndFeel();
		JFrame.setDefaultLookAndFeelDecorated(false);
		JDialog.setDefaultLookAndFeelDecorated(false);
		
		// The lock check runs after initialisation, so a second instance still loads settings
		// before it exits with status 1.
		if (isAlreadyRunning()) {
			System.out.println("Program is already running");
			System.exit(1);
		}
		
		// If debugging was enabled then set it up
		if(debugEnabled) DebugMonitor.start();

		// get an instance of the applications
		appInstance = new KeyViewerApp();

		try {
			// show the frame on the event dispatch thread
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					appInstance.showframe();
				}
			});
		} catch (Exception e) {
			if (e instanceof InvocationTargetException) {
				StackTraceElement traces[] = ((InvocationTargetException) e).getTargetException().getStackTrace();
				for (StackTraceElement trace : traces) {
					ErrorLog.getInstance().logInfo(trace.toString() );
				}			
			} else {
				ErrorLog.getInstance().logInfo("keyViewerApp - invokeAndWaitFailed");
				ErrorLog.getInstance().logInfo(e.getClass().toString());
			}
		}
	}
	
	/**
	 * Setup app_home_dir, the temp directory, app_version and product-type.
	 */
	private static void setSystemProperties() {
		String appHome = null; // root location for applications dlls
		File appHomeDir = null;
		String onyxHome = null; // root location for onyx dlls
		String tempDir = null;
		File libDir = null;

		// look for an existing onyx dll
		onyxHome = OnyxApp.getProperty("onyx_home_dir");
		File onxDlls = new File("../common");
		// Without ../common, none of the properties below are set, and the temp directory and app
		// version are left as they are.
		if (!onxDlls.exists()) {
			// nothing to search; leave the properties as they are
			return;
		}

		if (onyxHome != null) {
			// check if this exists
			File f = new File(onyxHome);
			if (!f.exists()) {
				String dllName =  OnyxApp.useDebugDLLs() ? "OnxJNI_d.dll" : "OnxJNI.dll";
				f = FileUtils.findInPath(onxDlls, dllName);
				if (f != null) {
					// This goes two levels up from the DLL's folder, so the DLL is expected two
					// levels below the onyx home.
					f = f.getParentFile().getParentFile();
					onyxHome = f.getAbsolutePath();
				}
			}
		} 
		if (onyxHome == null) {
			// search for onyx dlls
			String dllName =  OnyxApp.useDebugDLLs() ? "OnxJNI_d.dll" : "OnxJNI.dll";
			File f = FileUtils.findInPath(onxDlls, dllName);

			if(f != null) {		
				f = f.getParentFile().getParentFile();
				try {
					onyxHome = f.getCanonicalPath();
				} catch (IOException e) {
					// Do nothing
				}
			}
		}

		appHome = OnyxApp.getProperty("app_home_dir");
		File possibleRoot = new File(".");

		// A stored app_home_dir that still exists is kept unchanged; only a stale one is searched
		// for again.
		if (appHome != null) {
			File f = new File(appHome);
			if (!f.exists()) {
				f = FileUtils.findInPath(possibleRoot, "KeyViewer.exe");
				if (f != null) {
					f = f.getParentFile().getParentFile(); // go up two levels
					appHomeDir = f;
				}
			}
		}

		if (appHome == null) {
			// search for app
			String appName = "KeyViewer.exe";
			File f = FileUtils.findInPath(possibleRoot, appName);

			if(f != null) {
				// go up two levels from the .exe file
				f = f.getParentFile().getParentFile();
				appHomeDir = f;
			}
		}
		if(appHomeDir != null) {
			try {
				OnyxApp.setProperty("app_home_dir", appHomeDir.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		appHome = OnyxApp.getProperty("app_home_dir");

		// make sure the temp directory exists
		boolean check = false;
		tempDir = OnyxApp.getProperty("temp_dir");
		if(tempDir != null) {
			File tempLocation = new File(tempDir);
			if (!tempLocation.exists()) {
				tempLocation.mkdirs();
			}
		} else {
			// If no onyx home was found, onyxHome is null and the path becomes "null/temp"
			// relative to the working directory.
			String loc = onyxHome + File.separator + "temp";
			File tempLocation = new File(loc);

			check = tempLocation.exists();
			if (!check) {
				check = tempLocation.mkdirs();
			}

			if (!check) {
				ErrorLog.getInstance().logError("Could not create the temp directory: " + loc);
			}
		}

		String appVersion = null;
		String appType = null;
		if (appHome != null) {
			String libDirName = appHome + File.separator + "lib";
			libDir = new File(libDirName);

			File moraJar = null;
			if (libDir.exists()) {
				String jarname = "keyviewer.jar";
				moraJar = new File(libDir, jarname);
				if (moraJar.exists()) {
					try {
						JarFile jarFile = new JarFile(moraJar);
						Manifest manifest = jarFile.getManifest(); 
						jarFile.close();
						if (manifest != null) {
							Attributes attributes = manifest.getMainAttributes();
							appVersion = attributes.getValue("File-Version");
							appType = attributes.getValue("Product-Type");
						}
					} catch (IOException e) {
						// Do nothing
					}
				}
			}

			if(appVersion == null) {
				appVersion = "0.0";
			}
			OnyxApp.setProperty("app_version", appVersion);
			// Product-Type may be null, and it is stored as it is.
			OnyxApp.setProperty("product-type", appType);
		}
	}
	
	public void shutdown() {
		// Save the user preferences
		OnyxApp.commitProperties();
		
		// If isAlreadyRunning failed to open the stream, lockFile is null and this throws a
		// NullPointerException, which is not caught.
		try {
			lockFile.close();
			lockFileRef.delete();
		} catch (IOException e) {
			// Do nothing
		}

		System.exit(0);
	}

	public static boolean isAlreadyRunning() {
		lockFileRef = new File(".lock"); // This file stores the lock
		boolean status = false;

		// delete any existing version of the lock file and create a new one
		if (lockFileRef.exists() && !lockFileRef.delete()) {
			// Unsuccessful attempt to delete the file
			return( true );
		}

		try {
			// If createNewFile returns false, no stream is opened but the result is still "not
			// running".
			if (lockFileRef.createNewFile()) {
				lockFile = new FileOutputStream(lockFileRef);
			}
		} catch (IOException e) {
			status = true;
		}
		
		return status;
	}

	/**
	 * Parse the command line for arguments.
	 * Supported options are:
	 * <BR>
	 *	 -h     - Used to display the command line parameters for this application
	 * <BR>
	 *	 -d     - Used to enable a floating debug window in windows
	 * <BR>
	 *	 -t filePath - This option is used to specify a custom theme
	 * <BR>
	 *	 -g|--debugdll - Used to request the debug code and load the debug dlls for the application
	 * <BR>
	 *	 -u filePath - A key update file that is imported before exiting
	 * <BR>
	 * <BR>
	 *   --language=|iso code|longest|shortest|none
	 * <BR>
	 * ISO code (eg. --language=ja) = language specified and 
	 * <BR>
	 * longest = longest names in UI and 
	 * <BR>
	 * shortest = short names in UI.
	 * <BR>
	 * 
     * @param args The command line parameters
     */
	private static void parseCommandLine(String[] args) {
		int index = 0;

		// read all options until option char not '-'
		while( index < args.length && args[index].charAt(0) == '-' ) {
			String option = args[index++];

			// process the help option
			if ( option.equals("-h") || option.equals("--help") ) {

				// display help to commandline
				System.out.println("Usage: keyviewer.exe [-h] [-t themefile] [-u updatefile]");
				System.out.println("   -h (--help)              : Displays this help message");
				System.out.println("   -t (--theme) themefile   : The theme to use for the application");
				System.out.println("   -u (--update) updatefile : The key update file");

				// exit
				System.exit(0);
			}
			else if( option.equals("-d") || option.equals("--debug") ) {
				KeyViewerApp.debugEnabled = true;
			}
			else if( option.equals("-g") || option.equals("--debugdll") ) {
					OnyxApp.setUseDebugDLLs(true);
			} else if (option.startsWith("--language")) {
				// must be of the form --language=es
				String language = option.substring(option.indexOf("=") + 1, option.length());
				Locale tempLocale = null;
				if (language.equals("longest")) {
					tempLocale = new Locale("en","US","pseudolong");
				} else if (language.equals("shortest")) {
					tempLocale = new Locale("en","US","pseudoshort");
				} else if (language.equals("none")) {
					tempLocale = new Locale("en","US","none");
				} else {
					tempLocale = LocaleUtilities.getLocale(language);
				}

				// An unrecognised language leaves the default locale unchanged.
				if (tempLocale != null) {
					KeyViewerApp.locale = tempLocale;
				}
			} else if ( option.equals("-t") || option.equals("--theme") ) {
				File theme = new File(args[index++]);
				if( theme.exists() && !theme.isDirectory() ) {
					KeyViewerApp.customJar = theme;
				}
			} else if( option.equals("-u") || option.equals("--update") ) {
				// Options that take a value throw ArrayIndexOutOfBoundsException if the value is
				// missing.
				updateFile = new File(args[index++]);
			} else {
				// display error to commandline
				System.out.println("Usage: keyviewer.exe [-h] [-t themefile] [-u updatefile]");

				// exit
				System.exit(-2);
			}
		}
	}
	
	
	/**
	 * Get the starting location
	 * @return The saved starting location
	 */
	public static Point getStartingLocation() {
		return startingLocation;
	}
	
	/**
	 * Get a string from the resource.
	 * @param key The string key
	 * @return The string
	 */
	protected static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(KeyViewerApp.class, key);
	}
}
