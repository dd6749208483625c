/*
 * Boots the cut server desktop application and owns its single shared instance. main parses
 * options, sets the log level, loads the property store under ../Settings/CutServerAppData,
 * initializes security and locale, and picks the theme and splash image. It then builds the
 * instance on a worker and shows the frame, closing the splash afterwards. The constructor
 * resolves the install directories, reads the application version from the jar manifest, and
 * creates the cut job and the file list manager that the frame reads back through the getters.
 * shutdown commits properties, lets the job save, and exits the process.
 */
package onyx.cutserver;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import onyx.core.util.UsageReport;
import onyx.core.util.UsageReport.Result;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.splash.OnyxSplashScreen;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.security.OnyxSecurityManager.Application;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.security.provider.ProviderFactory;

@LanguageResourceKey("cutserver")
public class CutServerApp
{
   /**
    * CutServerApp.Main UI property
    */
   public static final UIProperty UI_MAIN = new UIProperty("CutServerApp.Main");
   /**
    * CutServer.HotFolderUI UI property
    */
   public static final UIProperty UI_HOTFOLDERS = new UIProperty("CutServer.HotFolderUI");
 
   /**
    * Resolved against the working directory's parent, so a working directory of /opt/cut/bin gives
    * /opt/cut/bin/../Settings; main builds both the properties file path and the data folder from
    * this root.
    */
   private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";
   private static final String APP_DATA_STORE = "CutServerAppData";
   
   /**
    * Creates the instance on the first call and returns that same object afterwards; main calls it
    * once before showing the frame.
    */
   public static CutServerApp getInstance() 
   {
      if (m_Instance == null)
         m_Instance = new CutServerApp();
      return m_Instance;
   }
   private static CutServerApp m_Instance;

   private CutServerApp()
   {
      
      // Only derives onyx_home_dir when no value is stored yet; if the parent directory is missing
      // or its canonical path fails, the error is logged and the process exits with status 1.
      if(OnyxApp.getProperty("onyx_home_dir") == null)
      {
         File dir = new File("..");
         if (dir.exists())
         {
            // Remember where we ended up going.
            try
            {
               OnyxApp.setProperty("onyx_home_dir", dir.getCanonicalPath());
            }
            catch (IOException e)
            {
               ErrorLog.getInstance().logError("CutServerApp: Error determining the root path.");
               System.exit(1);
            }
         }
         else
         {
            ErrorLog.getInstance().logError("CutServerApp: Error determining the root path.");
            System.exit(1);
         }
      }
      
      // All default directories below hang off the parent of the working directory, e.g.
      // ../CutFiles, ../Settings and ../temp.
      String rootDir = new File("..").getAbsolutePath();
      
      String appHomeDir = OnyxApp.getProperty("app_home_dir",new File(".").getAbsolutePath());
      
      OnyxApp.getProperty("input_dir",    new File(rootDir, "CutFiles").getAbsolutePath());
      OnyxApp.getProperty("settings_dir", new File(rootDir, "Settings").getAbsolutePath());
      OnyxApp.getProperty("temp_dir",     new File(rootDir, "temp").getAbsolutePath());

      File shareLibDir = new File(rootDir,"lib");
      if (shareLibDir.exists())
      {
         OnyxApp.getProperty("shared_lib_dir", shareLibDir.getAbsolutePath());
      }

      // The version comes from the File-Version attribute of lib/cutserver.jar under the app home
      // directory; app_version is left unchanged if the jar, its manifest or the attribute is
      // absent.
      if(appHomeDir!=null)
      {
         String appVersion = null;
         File libDir = new File(appHomeDir,"lib");
         if(libDir.exists())
         {
            File appJar = new File(libDir,"cutserver.jar");
            if(appJar.exists())
            {
               try
               {
                  JarFile jar = new JarFile(appJar);
                  Manifest mf = jar.getManifest();
                  // The manifest is taken before the jar is closed, so its attributes stay
                  // readable after closing.
                  jar.close();
                  if (mf != null)
                  {
                     Attributes attributes = mf.getMainAttributes();
                     appVersion= attributes.getValue("File-Version");
                  }
               }
               catch (IOException e){ErrorLog.getInstance().logInfo("CutServerApp: could not retreive the application version.");}
            }
         }
         if(appVersion!=null)
         {
            OnyxApp.setProperty("app_version", appVersion);
         } 
      }
         
      // The job is created first because the file list manager is built around it.
      m_Job = new CutJob();
      m_activeDelegate = ActiveObjectDelegate.getActiveDelegate();
      
      m_cutterFileListManager = new CutterFileListManager(m_Job);
      
      UsageReport report = new UsageReport();
      Future<Result> result = report.submit();
     
      try
      {
         // get() blocks the constructor until the submitted report finishes; an exception from it
         // is swallowed so start-up continues.
         if(result.get().equals(UsageReport.Result.FAILURE))
         {
            // A failed report is not acted on.
         }
      }
      catch(Exception ex)
      {
      }
   }

   final void showframe()
   {
      // Stores the saved frame position in the static field that getStartingLocation returns, so
      // that getter gives null until this runs.
      m_startingLocation = FramePlacement.getSavedLocation(CutServerFrame.class.getName());

      GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
      GraphicsConfiguration targetConfig = null;

      // With more than one screen, find the one holding the saved location.
      if 
      (
            (devices != null) 
            && 
            (devices.length > 1)
      )
      {
         // Takes the first screen, in device order, whose right edge lies past the saved x.
         // Example: screens at x=0 w=1920 and x=1920 w=1280 with saved x=2000 give 2000<1920
         // false, then 2000<3200 true, so the second screen is chosen.
         for (int i = 0; i < devices.length; i++)
         {
            GraphicsConfiguration cfg = devices[i].getDefaultConfiguration();
            Rectangle screenRect = cfg.getBounds();

            // Is this screen a target?
            if (m_startingLocation.x < (screenRect.x + screenRect.width) )
            {
               // Yes
               targetConfig = cfg;
               break;
            }
         } 
      } 

      // targetConfig stays null with a single screen or when no screen matches, and the frame
      // receives null in that case.
      new CutServerFrame(this, targetConfig);
   }   
   
   public CutterFileListManager getCutterFileListManager()
   {
      return m_cutterFileListManager; 
   }
 
   public CutJob getCutJob()
   {
      return m_Job;
   }

   private final IActiveObjectDelegate m_activeDelegate;
   private CutJob m_Job;
   private CutterFileListManager m_cutterFileListManager;
   private static Locale g_Locale;

   /**
    * Options are parsed before anything else so the debug window, log level, theme and locale they
    * set are in place before later steps read them.
    */
   public static void main(String[] args)
   {
      
      if (args.length > 0)
         parseCommandLine(args);
      
      if (g_DebugWindow)
         DebugMonitor.start();

      ErrorLog.getInstance().setLevel(g_logLevel);

      
      // The property store must be loaded here, before the security manager, the locale and the
      // constructor's property reads use it.
      OnyxApp.getInstance().initializeAndConvert(new File(new File(ROOT_DATA_STORE,APP_DATA_STORE), "app.properties").getAbsolutePath(), 
                                                 new File(ROOT_DATA_STORE,APP_DATA_STORE).getAbsolutePath());     
      OnyxSecurityManager.initialize(ProviderFactory.getProvider(), Application.CUTSERVER);

      // A locale given by --language takes effect here, and the returned locale is kept.
      g_Locale = OnyxApp.setLocale(g_Locale);

      if (customJar != null)
      {
         Customizer.getInstance().setFile(customJar);
      }
      
      // A theme given by -t is replaced by lib/data.jar when the customizer reports it invalid,
      // and so is a run with no theme.
      if (!Customizer.getInstance().isValid())
      {
         // use the default customizer
         Customizer.getInstance().setFile(new File("lib", "data.jar"));
      }
      
      LookAndFeelManager.setNativeLookAndFeel();

      // Decorations stay off unless the customizer string is present and parses as true;
      // Boolean.valueOf gives false for any other text.
      String useWindowDecorations = Customizer.getInstance().getString("use_frame_decorations");
      boolean value = false;
      if (useWindowDecorations != null)
      {
         value = Boolean.valueOf(useWindowDecorations).booleanValue();
      }
      
      JFrame.setDefaultLookAndFeelDecorated(value);
      JDialog.setDefaultLookAndFeelDecorated(value);
      
      ImageIcon splashImage = Customizer.getInstance().getImage("application_splash_screen");
      if (splashImage == null)
      {
         splashImage = ImageUtil.createImageIcon(CutServerApp.class, "resources/splash.png");
      }

      // The splash is shown before the slow instance construction so it covers the constructor and
      // frame creation.
      final OnyxSplashScreen splashScreen = new OnyxSplashScreen(splashImage, true, getString("loading"));

      final CutServerApp app = getInstance();
      // The worker builds the instance and shows the frame in invoke; the promise then closes the
      // splash.
      new Worker(new Worker.Callable()
      {
         public void invoke()
         {
            app.showframe();
         }
      }, new Worker.Promise()
      {
         public void execute()
         {
            splashScreen.close();
         }
      });
   }
   
   public void shutdown()
   {
      // Clean out the temp dir
      String dirName = OnyxApp.getProperty("temp_dir");
      File dir;
      // Only direct children of the temp directory are marked, and they are deleted when the JVM
      // exits rather than now.
      if ((dirName != null) && (dir = new File(dirName)).exists())
      {
         for (File f : dir.listFiles())
            f.deleteOnExit();
      }
      
      // Properties are committed and the job gets a chance to save before System.exit ends the
      // process.
      OnyxApp.commitProperties();

      getCutJob().checkSave();
      
      System.exit(0);
   }

   /**
    * Consumes leading arguments that start with "-" and stops at the first one that doesn't, so
    * later arguments are not parsed here.
    */
   private static void parseCommandLine(String[] args)
   {
      int optind = 0;
      
      while
      (
            (optind < args.length) 
            && 
            (args[optind].startsWith("-"))
      )
      {
         String option = args[optind++];
         if (option.equals("-h") || option.equals("--help"))
         {
            System.out.println("Usage: launcher.exe [-h] [-t themefile] filename(s)");
            System.out.println("   -h (--help)              : Displays this help message");
            System.out.println("   -t (--theme) themefile   : The theme to use for the application");
            System.exit(0);
         }
         else if (option.equals("-d") || option.equals("--debug"))
         {
            // The level is only ever lowered: SEVERE is 1000, FINE 500, FINEST 300, so -d then -v
            // stays FINEST, and -v then -d ends at FINEST.
            if(g_logLevel.intValue() > Level.FINEST.intValue())
               g_logLevel = Level.FINEST;

            OnyxApp.setDebugMode(true);
         }
         else if (option.equals("-v") || option.equals("--verbose"))
         {
            if(g_logLevel.intValue() > Level.FINE.intValue())
               g_logLevel = Level.FINE;
         }
         else if (option.equals("--debugWindow"))
         {
            g_DebugWindow = true;
         }
         else if (option.equals("-g") || option.equals("--debugdll"))
         {
            OnyxApp.setUseDebugDLLs(true);
         }
         else if (option.equals("-t") || option.equals("--theme"))
         {
            // The theme option consumes the next argument as its file; a path that is missing or
            // is a directory leaves customJar unchanged.
            File f = new File(args[optind++]);
            if (f.exists() && (!f.isDirectory()))
            {
               customJar = f;
            }
         }
         else if (option.startsWith("--language"))
         {
            // Takes the text after the first "=", so --language=de gives "de"; with no "=" indexOf
            // is -1 and the whole option text is used.
            String csLang = option.substring(option.indexOf("=") + 1, option.length());
            Locale l;
            if (csLang.equals("longest"))
            {
                l = new Locale("en", "US", "just4dana");
            }
            else if (csLang.equals("shortest"))
            {
                l = new Locale("en", "US", "just4robin");
            }
            else if (csLang.equals("none"))
            {
                l = new Locale("en", "US", "none");
            }
            else
            {
                l = LocaleUtilities.getLocale(csLang);
            }
            // A code the utilities cannot resolve yields null and the previous locale is kept.
            if (l != null)
            {
               g_Locale = l;
            }
         }
         else if (option.equals("--javaonly"))
         { 
            OnyxApp.setRunJavaOnly(true);   
         }
         else
         {
            // Any unrecognized option prints the usage line and exits with status -2.
            System.out.println("Usage: launcher.exe [-h] filename");
            System.exit(-2);
         }
      }
   }

   /**
    * Set by -t during parsing and read once in main to choose the customizer file.
    */
   private static File customJar = null;
   /**
    * Starts at SEVERE; -v and -d only make it more verbose.
    */
   private static Level g_logLevel = Level.SEVERE;   
   private static boolean g_DebugWindow = false;
   private static Point m_startingLocation;

   /**
    * Gets the currently selected input location.  This is the location of the root directory to
    * look under for cut files; it is created if missing.
    */
   public static String getInputDir()
   {
      String inputDir = OnyxApp.getProperty("input_dir");
      // A null or empty input_dir returns null; otherwise the directory is created if missing, and
      // a failed mkdir also returns null. mkdir creates only the last path element.
      if ((inputDir == null) || (inputDir.length() == 0))
         return null;    
      
      File inputDirFile = new File(inputDir);
      if (!inputDirFile.exists())
      {
         if (!inputDirFile.mkdir())
            return null;
      }

      return inputDir;
   }
   
   /**
    * return the frame's starting location
    * @return location
    */
   public static Point getStartingLocation()
   {
      return m_startingLocation;   
   }
  
   /**
    * Gets a string for the given key from this object's resources. 
    */
   protected static String getString(String key)
   {
      return ResourceProvider.Factory.getInstance().getString(CutServerApp.class, key);
   }
}
