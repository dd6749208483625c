package onyx.mediamanager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.PrinterPanel;
import onyx.mediamanager.controls.ToolBar;
import onyx.mediamanager.printer.WorkflowPrinterFactory;
import onyx.mediamanager.steps.ConfigureDevicesStep;
import onyx.mediamanager.steps.CreateProfilesStep;
import onyx.mediamanager.steps.EditProfilesStep;
import onyx.mediamanager.steps.HomeStep;
import onyx.mediamanager.steps.MeasurementToolStep;
import onyx.mediamanager.steps.NewMediaGroupDialog;
import onyx.mediamanager.steps.RecalibrateModeStep;
import onyx.mediamanager.steps.ReportsStep;
import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.steps.ViewMediaLibraryStep;
import onyx.mediamanager.updates.IMediaGroupUpdateListener;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IModeDataUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeDataUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PageSizeUpdateListener;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicAppWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;
import onyx.printer.VarDotFile;
import onyx.repository.PrinterRepository;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * The media manager program: loads the settings, the licence provider and the media repository
 * (repository_dir, by default ../db), shows the main window (tool bar above the step pages,
 * starting on the home page) and keeps the active printer, media group, media, mode, mode data
 * and page size that the update managers announce.
 */
@LanguageResourceKey("mediamanager")
public class MediaManagerApp implements IPrinterUpdateListener, IMediaGroupUpdateListener, IMediaUpdateListener,
        IModeUpdateListener, IModeDataUpdateListener, PageSizeUpdateListener
{
    /** Width of the wide message dialogs. */
    public static final int BIG_DIALOG_WIDTH = 500;

    /**
     * Settings are kept in ../Settings/MediaManagerAppData, beside the other programs' settings.
     */
    private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";
    /**
     * Settings folder inside ROOT_DATA_STORE. That path is built from the working directory when
     * the class loads, so starting elsewhere moves the settings.
     */
    private static final String APP_DATA_STORE = "MediaManagerAppData";

    private static MediaManagerApp instance;
    /**
     * INFO unless -d or -v lowers it. initApp applies it after the options are read.
     */
    private static Level logLevel = Level.INFO;
    private static Locale locale;
    private static File customJar;
    /**
     * Cached printers. printersRepository records which repository filled the cache.
     */
    private static List<IPrinter> allPrinters;
    private static SystemRepository printersRepository;

    private final AppWizard wizard = new AppWizard();
    private JFrame frame;
    private BasicAppWizardManager manager;
    private ToolBar toolBar;
    private IWizard currentWorkflow;
    private List<VarDotFile> vardotFiles;
    private final MeasureTool measureTool = new MeasureTool();

    /**
     * volatile so that a change stored by an update callback on one thread is seen by readers on
     * another without locking.
     */
    private volatile IPrinter activePrinter;
    private volatile IMediaGroup activeMediaGroup;
    private volatile IMedia activeMedia;
    private volatile IMode activeMode;
    private volatile IModeData activeModeData;
    private volatile PageSize activePageSize;

    /**
     * Private, so there is only the one instance from getInstance. It registers with every update
     * manager, so the active fields follow each announcement.
     */
    private MediaManagerApp()
    {
        PrinterUpdateManager.addListener(this);
        MediaGroupUpdateManager.addListener(this);
        MediaUpdateManager.addListener(this);
        ModeUpdateManager.addListener(this);
        ModeDataUpdateManager.addListener(this);
        PageSizeUpdateManager.addListener(this);
    }

    /**
     * Synchronized so that racing first calls still make and register only one instance.
     */
    public static synchronized MediaManagerApp getInstance()
    {
        if (instance == null)
            instance = new MediaManagerApp();
        return instance;
    }

    /**
     * @return the running program (the same as getInstance)
     */
    public static MediaManagerApp getApp()
    {
        return getInstance();
    }

    /**
     * Starts the media manager: everything initApp does, then the main window.
     */
    public static void main(String[] args)
    {
        // initApp runs on the calling thread. The window is then built on the event thread.
        initApp(args);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                getInstance().showFrame();
            }
        });
    }

    /**
     * Everything the media manager and the programs built on it (the workflow editor) need before
     * their first window: options, settings, licence provider, locale, theme, look and feel, the
     * media repository and the active printer.
     */
    public static void initApp(String[] args)
    {
        // Options are parsed first so that the log level, locale and theme file they set are used
        // below.
        if (args != null && args.length > 0)
            parseCommandLine(args);
        ErrorLog.getInstance().setLevel(logLevel);

        File store = new File(ROOT_DATA_STORE, APP_DATA_STORE);
        // Settings are loaded before OnyxApp.getProperty is read for the repository folder below.
        OnyxApp.getInstance().initializeAndConvert(new File(store, OnyxApp.DEFAULT_PREFS_FILE).getAbsolutePath(),
                store.getAbsolutePath());
        OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.UNKNOWN);

        // locale is null unless --language gave one. The result of setLocale replaces it.
        locale = OnyxApp.setLocale(locale);

        // A -t theme file is tried first. If none was given or the customizer does not accept it,
        // lib/data.jar is used.
        if (customJar != null)
            Customizer.getInstance().setFile(customJar);
        if (!Customizer.getInstance().isValid())
            Customizer.getInstance().setFile(new File("lib", "data.jar"));

        LookAndFeelManager.setNativeLookAndFeel();
        JFrame.setDefaultLookAndFeelDecorated(false);
        JDialog.setDefaultLookAndFeelDecorated(false);

        // The repository_dir setting, else ../db relative to the working directory.
        File repositoryDir = new File(OnyxApp.getProperty(OnyxApp.REPOSITORY_DIR, new File("..", "db").getPath()));
        SystemRepository.initialize(repositoryDir);
        // The factory is set before getAllPrinters below loads the printers.
        SystemRepository.getInstance().setPrinterFactory(new WorkflowPrinterFactory());

        MediaManagerApp app = getInstance();
        Collection<IPrinter> printers = getAllPrinters();
        IPrinter first = null;
        // Picks the first active printer in repository order, else the first printer. With no
        // printers, first stays null.
        for (IPrinter printer : printers)
        {
            if (first == null || (!first.isActive() && printer.isActive()))
                first = printer;
        }
        PrinterUpdateManager.setPrinter(app, first);
    }

    private static void parseCommandLine(String[] args)
    {
        // Options are read only while arguments start with "-". The first other argument stops
        // parsing, and unknown options are ignored.
        int optind = 0;
        while (optind < args.length && args[optind].startsWith("-"))
        {
            String option = args[optind++];
            if (option.equals("-h") || option.equals("--help"))
            {
                // Exits at once, even if other options follow.
                System.out.println("Usage: MediaManagerApp [-h] [-d] [-v] [-t themefile] [--language=xx] [--javaonly]");
                System.exit(0);
            }
            else if (option.equals("-d") || option.equals("--debug"))
            {
                logLevel = Level.FINEST;
                OnyxApp.setDebugMode(true);
            }
            else if (option.equals("-v") || option.equals("--verbose"))
            {
                // Only lowers the level. With -d before it, FINEST (300) is already below FINE
                // (500) and stays.
                if (logLevel.intValue() > Level.FINE.intValue())
                    logLevel = Level.FINE;
            }
            else if ((option.equals("-t") || option.equals("--theme")) && optind < args.length)
            {
                File f = new File(args[optind++]);
                if (f.exists() && !f.isDirectory())
                    customJar = f;
            }
            else if (option.startsWith("--language"))
            {
                // Any option starting with --language matches. "--language=de" gives "de". With no
                // "=", indexOf gives -1 and the whole option text is passed on.
                Locale l = LocaleUtilities.getLocale(option.substring(option.indexOf("=") + 1));
                if (l != null)
                    locale = l;
            }
            else if (option.equals("--javaonly"))
            {
                OnyxApp.setRunJavaOnly(true);
            }
        }
    }

    /**
     * Builds and shows the main window: the tool bar and the printers over the step pages, on the
     * home page.
     */
    void showFrame()
    {
        frame = new JFrame(getString("media_manager"));
        OnyxApp.setOwningFrame(frame);
        // Closing does nothing by itself, so the window listener can save the settings in shutdown
        // before exiting.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                shutdown();
            }
        });

        manager = new BasicAppWizardManager();
        // The wizard gets its manager before the tool bar and the steps are made from it.
        wizard.setWizardManager(manager);
        toolBar = new ToolBar(wizard);
        // The sub steps of these are added too, each only once.
        wizard.addSteps(HomeStep.getInstance(wizard), CreateProfilesStep.getInstance(wizard),
                EditProfilesStep.getInstance(wizard), ViewMediaLibraryStep.getInstance(wizard),
                ConfigureDevicesStep.getInstance(wizard), ReportsStep.getInstance(wizard),
                RecalibrateModeStep.getInstance(wizard, null), MeasurementToolStep.getInstance(wizard, null));

        JPanel top = new JPanel(new BorderLayout());
        top.add(toolBar, BorderLayout.NORTH);
        top.add(new PrinterPanel(OnyxApp.useProductivityMode()), BorderLayout.SOUTH);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(top, BorderLayout.NORTH);
        frame.getContentPane().add(manager, BorderLayout.CENTER);
        // The home page is set before the window becomes visible.
        manager.setCurrentStep(HomeStep.getInstance(wizard));

        frame.setSize(1024, 768);
        // null centres the window on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * @return the colour measuring tool
     */
    public MeasureTool getMeasureTool()
    {
        return measureTool;
    }

    /**
     * @return the main window, or null before it is shown
     */
    public JFrame getFrame()
    {
        return frame;
    }

    /**
     * Saves the settings and ends the program.
     */
    public void shutdown()
    {
        // Settings are saved first. System.exit then ends the program even if other windows are
        // open.
        OnyxApp.commitProperties();
        System.exit(0);
    }

    public void setBusyCursor(boolean busy)
    {
        // Does nothing before showFrame has built the window.
        if (frame != null)
            frame.setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
    }

    /**
     * @return the var-dot files (read once from the vardot folder; the default option first)
     */
    public synchronized List<VarDotFile> getVardotFiles()
    {
        // Loaded on the first call and kept afterwards. Synchronized so that concurrent first
        // calls load only once.
        if (vardotFiles == null)
            vardotFiles = VarDotFile.loadAll();
        return vardotFiles;
    }

    /**
     * @return every printer of the repository that loads; each is loaded once per repository, so
     *         the printer chosen is the one the printer panel shows
     */
    public static synchronized Collection<IPrinter> getAllPrinters()
    {
        SystemRepository repository = SystemRepository.getInstance();
        // Before SystemRepository is initialised this returns an empty list and caches nothing.
        if (repository == null)
            return new ArrayList<IPrinter>();
        // Printers are reloaded only when the repository instance changes. Otherwise the same
        // printer objects come back, so a printer chosen elsewhere is the same object found here.
        if (printersRepository != repository)
        {
            printersRepository = repository;
            allPrinters = new ArrayList<IPrinter>();
            for (PrinterRepository printerRepository : repository.getPrinters())
            {
                IPrinter printer = printerRepository.createPrinter();
                // Printers that cannot be created are left out.
                if (printer != null)
                    allPrinters.add(printer);
            }
        }
        // A copy, so callers cannot change the cache.
        return new ArrayList<IPrinter>(allPrinters);
    }

    public static IPrinter getActivePrinter()
    {
        return getInstance().activePrinter;
    }

    public static IMediaGroup getActiveMediaGroup()
    {
        return getInstance().activeMediaGroup;
    }

    public static void setActiveMediaGroup(IMediaGroup mediaGroup)
    {
        // Goes through the update manager rather than the field, so the change is announced to its
        // listeners.
        MediaGroupUpdateManager.setMediaGroup(getInstance(), mediaGroup);
    }

    public static IMedia getActiveMedia()
    {
        return getInstance().activeMedia;
    }

    public static void setActiveMedia(IMedia media)
    {
        MediaUpdateManager.setMedia(getInstance(), media);
    }

    public static IMode getActiveMode()
    {
        return getInstance().activeMode;
    }

    public static IModeData getActiveModeData()
    {
        return getInstance().activeModeData;
    }

    public static PageSize getActivePageSize()
    {
        return getInstance().activePageSize;
    }

    /**
     * Printing is possible only on an active (not deactivated) printer.
     */
    public static boolean isPrintingEnabled()
    {
        IPrinter printer = getActivePrinter();
        return printer != null && printer.isActive();
    }

    /**
     * @return true if the media library lists every printer (setting show_all_printers)
     */
    public static boolean isShowAllPrinters()
    {
        // Missing, or anything other than "true" in any case, counts as false.
        return Boolean.parseBoolean(OnyxApp.getProperty("show_all_printers", "false"));
    }

    /**
     * @return true if the media library lists every media of the printer (setting show_all_medias)
     */
    public static boolean isShowAllMedias()
    {
        return Boolean.parseBoolean(OnyxApp.getProperty("show_all_medias", "false"));
    }

    /**
     * Picks a printer (the active one, else the first) and the first media group of it that holds
     * a media, and makes them and that media active.
     */
    public static void createDefaultSetup()
    {
        IPrinter printer = getActivePrinter();
        // An active printer is kept. Otherwise the first loaded printer is announced, and with no
        // printers nothing changes.
        if (printer == null)
        {
            Collection<IPrinter> printers = getAllPrinters();
            if (printers.isEmpty())
                return;
            printer = printers.iterator().next();
            PrinterUpdateManager.setPrinter(getInstance(), printer);
        }
        // Groups are tried in the printer's order. If none holds a media, the printer stays set
        // but no group or media is chosen.
        for (IMediaGroup mediaGroup : printer.getMediaGroups())
        {
            Collection<IMedia> medias = printer.getMedias(mediaGroup);
            if (medias != null && !medias.isEmpty())
            {
                // The group is announced before its media.
                setActiveMediaGroup(mediaGroup);
                setActiveMedia(medias.iterator().next());
                return;
            }
        }
    }

    /**
     * Locks (or unlocks) the main window's navigation while a long task runs.
     */
    public static void setUILocked(boolean locked)
    {
        MediaManagerApp app = getInstance();
        // Either may be null before showFrame, and is then skipped.
        if (app.toolBar != null)
            app.toolBar.setEnabled(!locked);
        if (app.manager != null)
            app.manager.setEnabled(!locked);
    }

    /**
     * Sets the workflow wizard that is running (null when none).
     */
    public static void setCurrentWorkflow(IWizard workflow)
    {
        // null makes displayStep and AppWizard act on the main window's wizard again.
        getInstance().currentWorkflow = workflow;
    }

    /**
     * @return the wizard of the main window
     */
    public static AppWizard getWizard()
    {
        return getInstance().wizard;
    }

    /**
     * Shows the step of the running workflow (else of the main window) that has the given name.
     * The new media group step is no wizard step: it is the new media group dialog.
     */
    public static void displayStep(String name)
    {
        // Tested before the null check below. equals on the constant's name is simply false for a
        // null name.
        if (StepDefinition.NEW_MEDIA_GROUP_STEP.getName().equals(name))
        {
            getInstance().showMediaGroupWizard(true, null, true, null);
            return;
        }
        // A running workflow takes precedence over the main window's wizard.
        IWizard target = getInstance().currentWorkflow != null ? getInstance().currentWorkflow : getInstance().wizard;
        // Does nothing before the target has a manager (the main wizard gets one in showFrame) or
        // when no name is given.
        if (target.getWizardManager() == null || name == null)
            return;
        // Searched depth first over steps and their sub steps, and the first match wins. An
        // unknown name does nothing.
        for (IStep step : AppWizard.collect(target.getSteps()))
        {
            if (name.equals(step.getName()))
            {
                target.getWizardManager().setCurrentStep(step, true);
                return;
            }
        }
    }

    /**
     * The main window shows no step tips, so there is none to hide.
     */
    public static void hideStepTip()
    {
    }

    /**
     * Shows the new media group step: the dialog that asks for a name, then makes, saves and
     * announces a new group of the active printer (which makes it the active group). Only new
     * groups are made here, so newGroup and group are not read.
     * @param modal whether the dialog blocks until it is closed
     * @param step the step that asks for the group
     * @return the new group, or null when none was made before this returns
     */
    public IMediaGroup showMediaGroupWizard(boolean modal, IStep step, boolean newGroup, IMediaGroup group)
    {
        // A new group is detected only through its announcement, which changes activeMediaGroup.
        // The check compares objects by identity.
        IMediaGroup before = activeMediaGroup;
        NewMediaGroupDialog dialog = new NewMediaGroupDialog();
        dialog.setModal(modal);
        dialog.showDialog(true);
        return activeMediaGroup != before ? activeMediaGroup : null;
    }

    /**
     * Announces the active media group again, so that the group lists select it.
     */
    public void selectMediaGroups()
    {
        MediaGroupUpdateManager.setMediaGroup(this, activeMediaGroup);
    }

    /**
     * The source is not checked, so changes this app announces itself are stored too.
     */
    public void processPrinterChange(Object source, IPrinter printer)
    {
        activePrinter = printer;
    }

    public void processMediaGroupChange(Object source, IMediaGroup mediaGroup)
    {
        activeMediaGroup = mediaGroup;
    }

    public void processMediaChange(Object source, IMedia media)
    {
        activeMedia = media;
    }

    public void processModeChange(Object source, IMode mode)
    {
        activeMode = mode;
    }

    /**
     * type is not kept. Only the latest mode data is stored, whichever CMS type it came with.
     */
    public void processModeDataChange(Object source, CMSType type, IModeData modeData)
    {
        activeModeData = modeData;
    }

    public void processPageSizeChange(Object source, PageSize pageSize)
    {
        activePageSize = pageSize;
    }

    static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(MediaManagerApp.class, key);
    }

    /**
     * The wizard of the main window: the tool bar's pages and all their sub pages, so that every
     * page can be opened by a click. next and getCurrentStep act on the running workflow when
     * there is one.
     */
    public static class AppWizard extends AbstractWizard
    {
        AppWizard()
        {
        }

        void addSteps(IStep... topSteps)
        {
            // Sub steps are flattened in, and a step already present is not added again, so a
            // second call appends only new steps.
            for (IStep step : collect(java.util.Arrays.asList(topSteps)))
            {
                if (!steps.contains(step))
                    steps.add(step);
            }
        }

        /**
         * @return the steps and, depth first, their sub steps, each once
         */
        static Collection<IStep> collect(Collection<IStep> topSteps)
        {
            // Keeps first-seen, depth-first order and drops repeats.
            LinkedHashSet<IStep> all = new LinkedHashSet<IStep>();
            for (IStep step : topSteps)
                collect(step, all);
            return all;
        }

        private static void collect(IStep step, LinkedHashSet<IStep> all)
        {
            // add returns false for a step already seen. This stops cycles and repeated sub trees.
            if (step == null || !all.add(step))
                return;
            List<IStep> subSteps = step.getSteps();
            // A step without sub steps may return null.
            if (subSteps != null)
                for (IStep sub : subSteps)
                    collect(sub, all);
        }

        public String getName()
        {
            return MediaManagerApp.getString("media_manager");
        }

        private IWizard target()
        {
            // The running workflow if there is one, else this wizard.
            IWizard workflow = getInstance().currentWorkflow;
            return workflow != null ? workflow : this;
        }

        /**
         * Goes to the next step.
         */
        public void next()
        {
            target().nextClicked();
        }

        /**
         * @return the step shown, or null
         */
        public IStep getCurrentStep()
        {
            IWizard target = target();
            // null while the target has no manager.
            return target.getWizardManager() == null ? null : target.getWizardManager().getCurrentStep();
        }
    }
}
