/*
 * Starts a desktop job application. main parses command-line flags, loads and fills in application
 * properties and working folders, checks the security provider's licenses and locale limits, then
 * sets the look and feel and shows a splash screen. A .lock file in the working directory marks a
 * running instance: a second launch that names files copies them into the hot folder and exits, so
 * the first instance picks them up. A background thread creates and watches the hot folder and
 * hands each file to HotFolderReceiver, which waits for the single PreflightApp instance and its
 * frame. shutdown and fileReceived first offer themselves to the active-object delegate through
 * the nested message classes.
 */
package onyx.preflight;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import onyx.core.util.UsageReport;
import onyx.core.windows.VirtualPrinter;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.PrinterInstallLoader;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.splash.OnyxSplashScreen;
import onyx.framework.hotfolder.HotFolder;
import onyx.framework.hotfolder.IFileReceiver;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.JobManager;
import onyx.preflight.job.PreflightSystemTray;
import onyx.preflight.printer.StubPrinterFactory;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * The one instance is created only in main, after properties, licensing and the lock check, and is
 * published through appInstance for the hot folder thread.
 */
@LanguageResourceKey(value = "preflight")
public class PreflightApp implements IFileReceiver {

  /**
   * Resolved against the JVM's working folder, e.g. a user.dir of /opt/app/bin gives
   * /opt/app/bin/../Settings; main needs it before settings_dir is known.
   */
  private final static String ROOT_DATA_STORE =
    System.getProperty("user.dir") + File.separator
          + ".." + File.separator + "Settings";

  /**
   * Subfolder of settings_dir that the constructor gives to the JobManager.
   */
  private final static String JOB_MANAGER_DATA_STORE =
    "JobManagerData";

  /**
   * Subfolder of ROOT_DATA_STORE that holds app.properties and is handed to OnyxApp at startup.
   */
  private final static String APP_DATA_STORE =
    "PreflightAppData";

  protected JobManager jobManager;

  private final IActiveObjectDelegate activeDelegate;

  /**
   * Set only by -t/--theme when it names an existing regular file; main falls back to lib/data.jar
   * when the Customizer reports it invalid.
   */
  private static File customJar = null;

  /**
   * Starts at SEVERE, and -v or -d can only lower it, so "-d -v" ends at FINEST rather than FINE.
   */
  private static Level logLevel = Level.SEVERE;

  private static boolean debugWindow = false;

  /**
   * Canonical paths of existing files named after the options; importFiles copies them into the
   * hot folder.
   */
  private static ArrayList<File> toImport = new ArrayList<File>();

  /**
   * Kept open for the life of the process because its channel lock is what isLocked detects;
   * shutdown closes it.
   */
  private static FileOutputStream lockFile;

  private static File lockFileRef;

  /**
   * Holds the literal default until main reads the Customizer; it also names the hot folder
   * subfolder and the virtual printer, so it must be final before importFiles and the init thread
   * run.
   */
  static String applicationName = "XRip";

  /**
   * Filled by showframe from the saved frame position; getStartingLocation returns null until
   * then.
   */
  private static Point startingLocation;

  /**
   * Set by --language, then replaced by OnyxApp.setLocale's result in main; setSystemProperties
   * runs before that replacement, so only the command-line value affects the metric default.
   */
  private static Locale locale;

  /**
   * Written by main and read from the hot folder thread, which polls until it is non-null.
   */
  static PreflightApp appInstance = null;

  /**
   * PreflightApp constructor.
   */
  private PreflightApp() {
    // check if we need to install printer
    if (SystemRepository.getInstance().getPrinters().size() == 0) {
      // With no printers in the repository and an existing home folder, the printer installer runs
      // and the process exits; otherwise construction goes on without printers.
      File homeDir = new File(OnyxApp.getProperty("onyx_home_dir"));
      if (homeDir.exists()) {
        // load installer and quit
        PrinterInstallLoader.main(new String[] { homeDir.getAbsolutePath() });
        System.exit(0);
      }
    }

    // get active delegate
    activeDelegate = ActiveObjectDelegate.getActiveDelegate();

    // settings_dir was filled in or canonicalized by setSystemProperties earlier in main.
    String settingsDir = OnyxApp.getProperty("settings_dir");
    File settingsFolder = new File(settingsDir);

    jobManager = new JobManager(new File(settingsFolder, JOB_MANAGER_DATA_STORE));
  }

  /**
   * displays the preflight frame.
   */
  final void showframe() {

    // On more than one screen, picks the first screen whose right edge lies past the saved x; e.g.
    // screens spanning 0–1920 and 1920–3840 with a saved x of 2000 fail the first test and choose
    // the second.
    startingLocation = FramePlacement.getSavedLocation(PreflightFrame.class.getName());

    GraphicsConfiguration gc = null;
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] gs = ge.getScreenDevices();

    if (gs != null && (gs.length > 1)) {
      boolean found = false;
      int i = 0;
      while ((i < gs.length) && !found) {

        GraphicsConfiguration candidate = gs[i].getDefaultConfiguration();
        Rectangle bounds = candidate.getBounds();
        if (startingLocation.x < (bounds.x + bounds.width)) {
          gc = candidate;
          found = true;
          break;
        }
        i++;
      }
    }

    // With one screen, or no match, gc stays null and is passed to the frame as is; the tray is
    // enabled with appInstance, which is this instance when main calls showframe.
    new PreflightFrame(this, gc);
    new PreflightSystemTray(appInstance, jobManager).enableSystemTray(true);
  }

  /**
   * PreflightApp main.
   *
   * @param args String[]
   */
  public static void main(String[] args) {

    // Flags come first because they set the log level, java-only mode, locale and theme jar that
    // every later step reads.
    if (args.length > 0) {
      parseCommandLine(args);
    }
    if (debugWindow) {
      DebugMonitor.start();
    }
    ErrorLog.getInstance().setLevel(logLevel);

    // initialize OnyxApp
    OnyxApp.getInstance().initializeAndConvert(new File(
      new File(ROOT_DATA_STORE, APP_DATA_STORE), "app.properties").getAbsolutePath(),
      new File(ROOT_DATA_STORE, APP_DATA_STORE).getAbsolutePath());

    OnyxApp.getProperty("enable_lazy_mode_creation", "true");

    // Must follow OnyxApp initialization, since it reads and writes its properties, and precede
    // everything that reads the temp, settings, input or repository folders.
    setSystemProperties();

    // check security
    OnyxSecurityManager.initialize(ProviderFactory.getProvider(),
      OnyxSecurityManager.Application.LAYOUT);
    OnyxSecurityManager.getProvider().setParentAppHandle(Definitions.Application.APPLICATION_LAYOUT);
    IProvider provider = OnyxSecurityManager.getProvider();

    // Exits with status 3 when the application is unsupported or has fewer than one license; trial
    // keys always get the permissions message, others get expired, all-in-use or permissions in
    // that order of checks.
    if (!provider.isApplicationSupported(Definitions.Application.APPLICATION_LAYOUT) ||
      provider.getLicenses(Definitions.Application.APPLICATION_LAYOUT, 1) < 1) {
      if (provider.isTrial()) {
        new MessageDialog(null, getString("permissions"), getString("permissions_title"), 0).showDialog(true);
        System.exit(3);
      } else {
        Definitions.LicenseError err = provider.getLastLicenseError();
        if (provider.isKeyExpired()) {
          new MessageDialog(null, getString("expired"), getString("expired_title"), 0).showDialog(true);
        } else if (err == Definitions.LicenseError.LICENSE_ERR_BUSY) {
          new MessageDialog(null, getString("allused"), getString("permissions_title"), 0).showDialog(true);
        } else {
          new MessageDialog(null, getString("permissions"), getString("permissions_title"), 0).showDialog(true);
        }
        System.exit(3);
      }
    }
    Thread keyThread = new Thread(new Runnable()
    {

      public void run() {
      }
    });
    keyThread.start();

    // create Customizers
    if (customJar != null) {
      Customizer.getInstance().setFile(customJar);
    }
    if (!Customizer.getInstance().isValid()) {
      Customizer.getInstance().setFile(new File("lib/data.jar"));
    }

    // initialize static application name
    applicationName = Customizer.getInstance().getString("application_short_name");
    // Falls back from the short name to the full name to the literal default.
    if (applicationName == null) {
      applicationName = Customizer.getInstance().getString("application_name");
    }
    if (applicationName == null) {
      applicationName = "XRip";
    }

    locale = OnyxApp.setLocale(locale);

    // Java-only mode skips both region checks; a key limited to Chinese accepts only Locale.CHINA
    // or Locale.TAIWAN exactly, and anything else logs an error and exits with status 0.
    if (!OnyxApp.runJavaOnly() &&
      OnyxSecurityManager.getProvider().isServerFeatureSupported(
      Definitions.ServerFeature.SERVERFEATURE_CHINESEONLY) &&
      (!locale.equals(Locale.CHINA) &&
      !locale.equals(Locale.TAIWAN))) {
      ErrorLog.getInstance().logError("The attached security key does not support this product!");
      System.exit(0);
    }

    // A key limited to Latin America accepts any locale whose language is pt or es, ignoring
    // country, e.g. es_MX passes and en_US exits.
    if (!OnyxApp.runJavaOnly() &&
      OnyxSecurityManager.getProvider().isServerFeatureSupported(
      Definitions.ServerFeature.SERVERFEATURE_LATAMONLY) &&
      (!locale.getLanguage().equalsIgnoreCase("pt") &&
      !locale.getLanguage().equalsIgnoreCase("es"))) {
      ErrorLog.getInstance().logError("The attached security key does not support this product!");
      System.exit(0);
    }

    // Native look and feel unless use_system_lf is set to something other than true.
    if (Boolean.parseBoolean(OnyxApp.getProperty("use_system_lf", "true"))) {
      LookAndFeelManager.setNativeLookAndFeel();
    } else {
      LookAndFeelManager.setCrossPlatformLookAndFeel();
    }

    // initialize look and feel

    String dec = Customizer.getInstance().getString("use_frame_decorations");
    // Decorations stay off unless the Customizer value parses as true; Boolean.valueOf ignores
    // case, so "TRUE" counts, and only frames and dialogs created after this point are affected.
    boolean useDecorations = false;
    if (dec != null) {
      useDecorations = Boolean.valueOf(dec);
    }
    JFrame.setDefaultLookAndFeelDecorated(useDecorations);
    JDialog.setDefaultLookAndFeelDecorated(useDecorations);

    // setup splash screen
    ImageIcon icon = Customizer.getInstance().getImage("application_splash_screen");
    // The packaged splash image is used when the theme supplies none.
    if (icon == null) {
      icon = ImageUtil.createImageIcon(PreflightApp.class, "resources/splash.png");
    }
    OnyxSplashScreen splash = new OnyxSplashScreen(icon, true, getString("loading"));

    // A second instance never reaches the repository or frame: with file arguments it copies them
    // into the hot folder and exits 0, otherwise it exits 1.
    if (isAlreadyRunning()) {
      if (toImport.size() > 0) {
        importFiles();
        System.exit(0);
      } else {
        System.out.println("Program is already running");
        System.exit(1);
      }
    }
    // Files named on the command line of the first launch reach the job through the hot folder too.
    importFiles();

    // Must run before the constructor, which asks the repository for its printers.
    String dataDir = OnyxApp.getProperty("repository_dir");
    SystemRepository.initialize(new File(dataDir));

    SystemRepository.getInstance().setPrinterFactory(new StubPrinterFactory());

    // set up the virtual printer driver
    new Thread(new Runnable()
    {
      public void run() {
        // create hot-folder if it doesn't exist
        File inputFolder = new File(OnyxApp.getProperty("input_dir"), applicationName);
        if (!inputFolder.exists()) {
          inputFolder.mkdir();
        }

        File temp = new File(OnyxApp.getProperty("temp_dir"));
        // Only regular files are accepted; folders dropped into the hot folder are not delivered.
        new HotFolder(inputFolder, temp, new HotFolderReceiver(), new FileFilter()
        {
          public boolean accept(File pathname) {
            return pathname.isFile();
          }
        }, 3000);

        // A missing virtual printer is installed and the outcome logged; when virtual printers are
        // not in use, any printer with this name is deleted.
        if (VirtualPrinter.doVPrinters()) {
          // check if there is a virtual printer

          if (!VirtualPrinter.doesPrinterExist(null, applicationName)) {
              // if not try to install one
            if (!VirtualPrinter.installPrinter(null, applicationName)) {
              ErrorLog.getInstance().logError("Virtual Printer Unable To Be Installed.");
            } else {
              ErrorLog.getInstance().logInfo("Virtual Printer Installed");
            }
          }
        } else {
          // not supporting any virtual printers so delete any that might be there
          VirtualPrinter.deletePrinter(null, applicationName);
        }

      }
    }, "PreflightApp - initializing").start();

    OnyxApp.getInstance().checkKey();

    // Created only after properties, repository and license checks, and may exit the process when
    // printers need installing.
    appInstance = new PreflightApp();

    try {
      // invokeAndWait blocks main until the frame exists on the event thread; a failure inside
      // showframe logs the cause's stack frames, any other failure its class, and main goes on to
      // hide the splash in both cases.
      SwingUtilities.invokeAndWait(new Runnable()
      {

        public void run() {
          appInstance.showframe();
        }
      });
    } catch (Exception e) {
      if (e instanceof java.lang.reflect.InvocationTargetException) {
        StackTraceElement[] se =
          ((java.lang.reflect.InvocationTargetException) e).
          getTargetException().
          getStackTrace();
        for (StackTraceElement s : se) {
          ErrorLog.getInstance().logInfo(s.toString());
        }
      } else {
        ErrorLog.getInstance().logInfo("PreflightApp - invokeAndWaitFailed");
        ErrorLog.getInstance().logInfo(e.getClass().toString());
      }
    }

    splash.hideSplash();

    // Blocks main until the usage report finishes; a FAILURE result is logged and any exception is
    // ignored.
    Future usage = new UsageReport().submit();
    try {
      UsageReport.Result ur = (UsageReport.Result) usage.get();
      if (ur.equals(UsageReport.Result.FAILURE)) {
        ErrorLog.getInstance().logInfo("Failed to submit anonymous usage statistics");
      }
    } catch (Exception e) {
    }
  }

  /**
   * helper method providing default values for applications properties.
   */
  private static void setSystemProperties() {
    // Fills in folder properties that app.properties lacks, creating folders under the home
    // folder, then stores their canonical paths, the app version and a metric default.
    File onyxFldr = null;
    File appFldr = null;

    String home;
    File temp;
    File settings;
    File input;
    File profiles;
    File repository;
    File cutter;

    // In java-only mode the home folder is onyx_home_dir or the parent of the working folder, and
    // the app home defaults to the home folder.
    if (OnyxApp.runJavaOnly()) {
      // get the home directory
      home = OnyxApp.getProperty("onyx_home_dir");
      if (home == null) {
        // Look at dir above user.dir and hope it's the home dir.
        //
        onyxFldr = new File(System.getProperty("user.dir") + File.separator + "..");
        // These asserts only run when assertions are enabled with -ea.
        assert (onyxFldr.exists());
        home = onyxFldr.getAbsolutePath();
      } else {
        onyxFldr = new File(home);
        assert (onyxFldr.exists());
      }

      String appHome = OnyxApp.getProperty("app_home_dir");
      if (appHome == null) {
        appHome = home;
      }
      appFldr = new File(appHome);
    } else {
      home = OnyxApp.getProperty("onyx_home_dir");
      // Outside java-only mode nothing below runs unless ../common exists, so no folder properties
      // are written.
      File path = new File("../common");
      if (! path.exists()) {
        return;
      }

      // A configured home that is missing is replaced from the JNI DLL's location: a DLL found at
      // X/bin/OnxJNI.dll gives X; if no DLL is found the missing path is kept.
      if (home != null) {
        File r = new File(home);
        if (r.exists() == false) {
          File jniDll = FileUtils.findInPath(path, (OnyxApp.useDebugDLLs() ? "OnxJNI_d.dll" : "OnxJNI.dll"));
          if (jniDll != null) {
            onyxFldr = jniDll.getParentFile().getParentFile();
            home = onyxFldr.getAbsolutePath();
          }
        }
      }

      if (home == null) {
        File jniDll = FileUtils.findInPath(path, (OnyxApp.useDebugDLLs() ? "OnxJNI_d.dll" : "OnxJNI.dll"));
        if (jniDll != null) {
          onyxFldr = jniDll.getParentFile().getParentFile();
          home = onyxFldr.getAbsolutePath();
        }
      }
      // Reached only when no home was configured and no DLL was found.
      if (home == null) {
        // fall back to the folder above the running folder
        ErrorLog.getInstance().logWarning("Could not find Onyx Home Folder.  Assuming up one level from running folder.");
        onyxFldr = new File("../.");
        home = onyxFldr.getAbsolutePath();
      }

      String appHome = OnyxApp.getProperty("app_home_dir");
      // path becomes the working folder whenever app_home_dir is unset or missing, so the search
      // below starts there; an existing configured app home leaves appFldr null and its property
      // unchanged.
      if (appHome == null || !new File(appHome).exists()) {
        path = new File(".");
        if (appHome != null) {
          File r = new File(appHome);
          if (r.exists() == false) {
            File jniDll = FileUtils.findInPath(path, "XRip.exe");
            if (jniDll != null) {
              appFldr = jniDll.getParentFile().getParentFile();
              appHome = appFldr.getAbsolutePath();
            }
          }
        }
      }

      // As with the home folder, the app home is the parent of the folder that holds the found
      // executable.
      if (appHome == null) {
        File jniDll = FileUtils.findInPath(path, "XRip.exe");
        if (jniDll != null) {
          appFldr = jniDll.getParentFile().getParentFile();
          appHome = appFldr.getAbsolutePath();
        }
      }

    }

    // home has been found

    // Shared Library

    File shared = new File(home, "lib");
    // Shared library folder under the home folder, created on demand.
    if (! shared.exists()) {
      shared.mkdir();
    }
    OnyxApp.getProperty("shared_lib_dir", shared.getAbsolutePath());

    // Temp

    boolean ok = false;

    // A configured temp folder is only created; temp stays null so temp_dir keeps its configured
    // text, while the default home/temp is canonicalized and stored, or logged and left out if it
    // cannot be created.
    String tempDir = OnyxApp.getProperty("temp_dir");
    temp = null;
    if (tempDir != null) {
      File tempFolder = new File(tempDir);
      if (! tempFolder.exists()) {
        tempFolder.mkdirs();
      }
    } else {
      tempDir = home + File.separator + "temp";
      temp = new File(tempDir);
      ok = temp.exists();
      if (! ok) {
        ok = temp.mkdirs();
      }
      if (! ok) {
        ErrorLog.getInstance().logError("Could not create the temp directory: " + tempDir);
        temp = null;
      }
    }

    // Settings

    String settingsDir = OnyxApp.getProperty("settings_dir");
    // Unlike temp, a configured settings folder is kept in settings and later rewritten as a
    // canonical path, even if mkdirs fails.
    settings = null;
    if (settingsDir != null) {
      settings = new File(settingsDir);
      if (! settings.exists()) {
        settings.mkdirs();
      }
    } else {
      settingsDir = home + File.separator + "Settings";
      settings = new File(settingsDir);
      ok = settings.exists();
      if (! ok) {
        ok = settings.mkdirs();
      }
      if (! ok) {
        ErrorLog.getInstance().logError("Could not create the settings directory: " + settingsDir);
        settings = null;
      }
    }

    // Input

    String inputDir = OnyxApp.getProperty("input_dir");
    // Same pattern as settings, with home/input as the default.
    input = null;
    if (inputDir != null) {
      input = new File(inputDir);
      if (! input.exists()) {
        input.mkdirs();
      }
    } else {
      inputDir = home + File.separator + "input";
      input = new File(inputDir);
      ok = input.exists();
      if (! ok) {
        ok = input.mkdirs();
      }
      if (! ok) {
        ErrorLog.getInstance().logError("Could not create the temp directory: " + inputDir);
        input = null;
      }
    }

    // Profiles

    String profilesDir = OnyxApp.getProperty("profiles_dir");
    // Same pattern, with home/profiles as the default.
    profiles = null;
    if (profilesDir != null) {
      profiles = new File(profilesDir);
      if (! profiles.exists()) {
        profiles.mkdirs();
      }
    } else {
      profilesDir = home + File.separator + "profiles";
      profiles = new File(profilesDir);
      ok = profiles.exists();
      if (! ok) {
        ok = profiles.mkdirs();
      }
      if (! ok) {
        ErrorLog.getInstance().logError("Could not create the profile directory: " + profilesDir);
        profiles = null;
      }
    }

    // Repository

    String repositoryDir = OnyxApp.getProperty("repository_dir");
    // Same pattern, with home/db as the default; main passes the result to SystemRepository.
    repository = null;
    if (repositoryDir != null) {
      repository = new File(repositoryDir);
      if (! repository.exists()) {
        repository.mkdirs();
      }
    } else {
      repositoryDir = home + File.separator + "db";
      repository = new File(repositoryDir);
      ok = repository.exists();
      if (! ok) {
        ok = repository.mkdirs();
      }
      if (! ok) {
        ErrorLog.getInstance().logError("Could not create the repository directory: " + repositoryDir);
        repository = null;
      }
    }

    // Cutter

    String cutterDir = OnyxApp.getProperty("cutter_dir");
    // Same pattern, with home/Cutter as the default.
    cutter = null;
    if (cutterDir != null) {
      cutter = new File(cutterDir);
      if (! cutter.exists()) {
        cutter.mkdirs();
      }
    } else {
      cutterDir = home + File.separator + "Cutter";
      cutter = new File(cutterDir);
      ok = cutter.exists();
      if (! ok) {
        ok = cutter.mkdirs();
      }
      if (! ok) {
        ErrorLog.getInstance().logError("Could not create the cutter directory: " + cutterDir);
        cutter = null;
      }
    }

    // Browse directory

    String browseDir = OnyxApp.getProperty("browse_dir");
    // Defaults to the user's home folder.
    if (browseDir == null) {
      OnyxApp.setProperty("browse_dir", System.getProperty("user.home"));
    }

    // Update app properties

    try {
      // getCanonicalPath resolves ".." segments; one IOException stops the remaining writes, so
      // later properties keep their earlier values.
      if (onyxFldr != null) {
        OnyxApp.setProperty("onyx_home_dir", onyxFldr.getCanonicalPath());
      }
      if (appFldr != null) {
        OnyxApp.setProperty("app_home_dir", appFldr.getCanonicalPath());
      }
      if (temp != null) {
        OnyxApp.setProperty("temp_dir", temp.getCanonicalPath());
      }
      if (settings != null) {
        OnyxApp.setProperty("settings_dir", settings.getCanonicalPath());
      }
      if (input != null) {
        OnyxApp.setProperty("input_dir", input.getCanonicalPath());
      }
      if (profiles != null) {
        OnyxApp.setProperty("profiles_dir", profiles.getCanonicalPath());
      }
      if (repository != null) {
        OnyxApp.setProperty("repository_dir", repository.getCanonicalPath());
      }
      if (cutter != null) {
        OnyxApp.setProperty("cutter_dir", cutter.getCanonicalPath());
      }
    } catch (IOException ex) {
      ErrorLog.getInstance().logError("Unable to validate directory structure");
    }

    String read_version = null;
    String product_type = null;
    // Reads File-Version and Product-Type from the manifest of lib/xrip.jar under the app home;
    // the version defaults to "0.0", and product-type can be null when the jar or attribute is
    // missing.
    String load_dir = OnyxApp.getProperty("app_home_dir");
    if (load_dir != null) {
      File app_properties = new File(load_dir + File.separator + "lib");
      if (app_properties.exists()) {
        app_properties = new File(app_properties, "xrip.jar");
        if (app_properties.exists()) {
          try {
            JarFile jf = new JarFile(app_properties);
            Manifest mf = jf.getManifest();
            // The manifest is taken before the jar is closed, and its attributes are read
            // afterwards.
            jf.close();
            if (mf != null) {
              Attributes att = mf.getMainAttributes();
              read_version = att.getValue("File-Version");
              product_type = att.getValue("Product-Type");
            }
          } catch (IOException e) {}
        }
      }
      if (read_version == null) {
        read_version = "0.0";
      }
      OnyxApp.setProperty("app_version", read_version);
      OnyxApp.setProperty("product-type", product_type);
    }

    // Only a locale equal to Locale.US gets false; e.g. en_GB, or --language=longest with its
    // variant, gets true.
    String metric = OnyxApp.getProperty("metric");
    if (metric == null || metric.length() == 0) {
      Locale l = Locale.getDefault();
      if (locale != null) {
        l = locale;
      }
      if (l.equals(Locale.US)) {
        OnyxApp.setProperty("metric", "false");
      } else {
        OnyxApp.setProperty("metric", "true");
      }
    }
  }

  /**
   * Shuts down the application.
   */
  public void shutdown() {
    // When queueActiveMethod returns true the call has been handed to a
    // PreflightAppShutdownMessage, whose performAction calls shutdown again; only a call where it
    // returns false does the work below.
    if (activeDelegate.queueActiveMethod(new PreflightApp.PreflightAppShutdownMessage(this))) {
      return;
    }

    // clean out temp folder
    String tempDir = OnyxApp.getProperty("temp_dir");
    if (tempDir != null) {
      File temp = new File(tempDir);
      if (temp.exists()) {
        // Only direct entries are marked, and they are deleted when System.exit below ends the
        // JVM; a subfolder that still has content is not removed.
        File[] files = temp.listFiles();
        for (File file : files) {
          file.deleteOnExit();
        }
      }
    }

    // Properties, including the folders filled in at startup, are saved before the process exits.
    OnyxApp.commitProperties();
    try {
      // Closing the stream releases the lock before the file is deleted, so the next launch finds
      // no .lock.
      lockFile.close();
      lockFileRef.delete();
    } catch (IOException e) {
    }
    // Returns the one license that main required before exiting.
    OnyxSecurityManager.getProvider().releaseLicenses(Definitions.Application.APPLICATION_LAYOUT, 1);
    System.exit(0);
  }

  public void fileReceived(File file) {
    // Rerouted through the active-object delegate in the same way as shutdown, with the file
    // carried in the message.
    if (activeDelegate.queueActiveMethod(new PreflightApp.PreflightAppFileReceivedMessage(this, file))) {
      return;
    }

    // create job source representing file
    jobManager.getActivePageManager().createNewSource(file, false);
  }

  /**
   * Treats a .lock in the working directory that is locked or cannot be deleted as held by another
   * instance. If the lock is deleted or absent, it is recreated and held locked until shutdown.
   */
  public static boolean isAlreadyRunning() {
    // The path is relative to the working folder, so instances started from different folders do
    // not see each other.
    lockFileRef = new File(".lock");
    if (lockFileRef.exists()) {
      if (isLocked(lockFileRef) || !lockFileRef.delete()) {
        return true;
      }
    }
    try {
      if (lockFileRef.createNewFile()) {
        lockFile = new FileOutputStream(lockFileRef);
        // The stream stays open in lockFile, since closing it would release the lock.
        lockFile.getChannel().lock();
      }
      return false;
    } catch (IOException e) {
      return true;
    }
  }

  /**
   * Whether another program holds the lock of the file (deleting an open file succeeds on some
   * systems, so the lock tells a running program).
   */
  private static boolean isLocked(File file) {
    // Opening for write and getting null from tryLock means another process holds the lock; an
    // IOException here counts as not locked, leaving the delete to decide.
    try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE)) {
      return channel.tryLock() == null;
    } catch (IOException e) {
      return false;
    }
  }

  private static void parseCommandLine(String[] args) {
    int i = 0;
    // Options are read until the first argument without a leading dash; everything after that is a
    // file name, e.g. "-d --language=de a.pdf b.pdf" gives FINEST, debug mode, locale de and two
    // files.
    while (i < args.length && args[i].charAt(0) == '-') {
      String arg = args[i++];
      if (arg.equals("-h") || arg.equals("--help")) {
        System.out.println("Usage: launcher.exe [-h] [-t themefile] filename(s)");
        System.out.println("   -h (--help)              : Displays this help message");
        System.out.println("   -t (--theme) themefile   : The theme to use for the application");
        System.exit(0);
      } else if (arg.equals("--headless")) {
        OnyxApp.headless = true;
      } else if (arg.equals("-jo") || arg.equals("--javaonly")) {
        OnyxApp.setRunJavaOnly(true);
      } else if (arg.equals("-d") || arg.equals("--debug")) {
        if (logLevel.intValue() > Level.FINEST.intValue()) {
          logLevel = Level.FINEST;
        }
        OnyxApp.setDebugMode(true);
      } else if (arg.equals("-v") || arg.equals("--verbose")) {
        if (logLevel.intValue() > Level.FINE.intValue()) {
          logLevel = Level.FINE;
        }
      } else if (arg.equals("--debugWindow")) {
        debugWindow = true;
      } else if (arg.equals("-t") || arg.equals("--theme")) {
        // Consumes the next argument as the theme file; a missing or folder path is ignored
        // silently.
        File file = new File(args[i++]);
        if (file.exists() && !file.isDirectory()) {
          customJar = file;
        }
      } else if (arg.equals("-g") || arg.equals("--debugdll")) {
        OnyxApp.setUseDebugDLLs(true);
      } else if (arg.startsWith("--language")) {
        // Takes the text after the first '=', e.g. "--language=pt_BR" gives "pt_BR"; without '='
        // indexOf returns -1 and the whole argument is used.
        String ln = arg.substring(arg.indexOf("=") + 1, arg.length());
        Locale locale = null;
        if (ln.equals("longest")) {
          locale = new Locale("en", "US", "just4longest");
        } else if (ln.equals("shortest")) {
          locale = new Locale("en", "US", "just4shortest");
        } else if (ln.equals("none")) {
          locale = new Locale("en", "US", "none");
        } else {
          locale = LocaleUtilities.getLocale(ln);
        }
        if (locale != null) {
          PreflightApp.locale = locale;
        }
      } else {
        // Any unknown option prints usage and exits with status -2.
        System.out.println("Usage: launcher.exe [-h] filename");
        System.exit(-2);
      }
    }
    // collect all filenames to import
    String filename;
    // Missing files and folders are logged as warnings and skipped; a canonicalization failure
    // drops the file without a message.
    while (i < args.length) {
      filename = args[i++];
      File temp = new File(filename);
      if (temp.exists() && !temp.isDirectory()) {
        try {
          toImport.add(temp.getCanonicalFile());
        } catch (IOException e) {
        }
      } else {
        ErrorLog.getInstance().logWarning("Warning file '" + temp.getAbsolutePath()
          + "' does not exist");
      }
    }
  }

  private static boolean importFiles() {
    // Targets the same input_dir/applicationName folder the hot folder watches; with input_dir
    // unset, inputFolder is null and the File constructor resolves names against the working
    // folder.
    String inputDir = OnyxApp.getProperty("input_dir");
    File inputFolder = null;
    if (inputDir != null) {
      inputFolder = new File(inputDir, applicationName);
      if (!inputFolder.exists()) {
        inputFolder.mkdir();
      }
    }
    if (inputFolder != null && !inputFolder.exists() && !inputFolder.isDirectory()) {
      ErrorLog.getInstance().logError("Unable to locate hot-folder, please check installation");
      return false;
    }
    // Files are copied under their own names, and the first write failure stops the loop and
    // returns false.
    for (File file : toImport) {
      if (file.exists()) {
        File newFile = new File(inputFolder, file.getName());
        try {
          newFile.createNewFile();
          FileUtils.write(file, newFile);
        } catch (IOException e) {
          ErrorLog.getInstance().logError("Unable to write to hot-folder, please check installation");
          return false;
        }
      }
    }
    return true;
  }

  public static Point getStartingLocation() {
    return startingLocation;
  }

  /**
   * Pull a resource string from the resource bundle
   *
   * @param key resource key
   * @return resource string
   */
  protected static String getString(String key) {
    // Looks keys up for PreflightApp itself, which is why the license and loading messages are
    // available before the frame exists.
    return ResourceProvider.Factory.getInstance().getString(PreflightApp.class, key);
  }

  /**
   * Hands the hot folder's files to the application once its frame, and with it the nest's
   * preview, is shown; files found earlier (the first check runs at once) wait for it.
   */
  static class HotFolderReceiver implements IFileReceiver {
    public void fileReceived(File file) {
      // Polls every 100 ms on the hot folder's thread; an interrupt drops the file without
      // delivering it.
      while (appInstance == null || OnyxApp.getOwningFrame() == null || !OnyxApp.getOwningFrame().isShowing()) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          return;
        }
      }
      appInstance.fileReceived(file);
    }
  }

  /**
   * Runs shutdown on the active thread.
   */
  static class PreflightAppShutdownMessage implements IActiveMessage {
    private final PreflightApp app;

    /**
     * Holds the instance so performAction can call shutdown on it from the active thread.
     */
    PreflightAppShutdownMessage(PreflightApp app) {
      this.app = app;
    }

    public void performAction() {
      app.shutdown();
    }
  }

  /**
   * Runs fileReceived on the active thread.
   */
  static class PreflightAppFileReceivedMessage implements IActiveMessage {
    private final PreflightApp app;
    private final File file;

    /**
     * The file is kept so performAction can call fileReceived with it from the active thread.
     */
    PreflightAppFileReceivedMessage(PreflightApp app, File file) {
      this.app = app;
      this.file = file;
    }

    public void performAction() {
      app.fileReceived(file);
    }
  }
}
