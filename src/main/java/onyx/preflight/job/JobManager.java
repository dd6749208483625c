package onyx.preflight.job;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import onyx.core.cutter.CutterConstraints;
import onyx.core.page.IPageTile;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.preflight.job.presets.Preset;
import onyx.preflight.job.presets.PresetContainer;
import onyx.preflight.nest.LayoutSettings;
import onyx.preflight.source.Tile;
import onyx.preflight.xstreamconverters.CCXDataConverter;
import onyx.preflight.xstreamconverters.ColorConverter;
import onyx.preflight.xstreamconverters.CutterConstraintsConverter;
import onyx.preflight.xstreamconverters.PrinterSettingsConverter;

/**
 * Owns the nests (page managers) of the layout program, the active one among them, and the main
 * job panel with its toolbar. Each nest keeps its page setup in its own folder of the data store;
 * a job saved by the user holds the whole nest with its images and tiles.
 */
public class JobManager implements IVisualProxyProvider {

    public static final UIProperty UI_JOBMANAGER = new UIProperty("JOB_MANAGER");

    /** File name of the page setup inside a nest folder (as PageManager writes it). */
    private static final String NEST_SETTINGS = "nest_settings.xml";

    private static final String NEST_FOLDER = "Nest";

    private static final String JOB_EXTENSION = "xml";

    /** Where the nests and the job manager's own settings live. */
    private final File dataStore;

    /** All nests, in the order of their folders. */
    private final ArrayList<PageManager> pageManagers = new ArrayList<PageManager>();

    /** The folder of each nest, at the same index as the nest. */
    private final ArrayList<File> nestFolders = new ArrayList<File>();

    /**
     * Always one of pageManagers once the constructor has run.
     */
    private PageManager activePageManager;

    private final VisualProxyManager proxyManager = new VisualProxyManager();

    private ToolbarUI toolbar;

    private JPanel jobPanel;

    /**
     * The view that is currently in the centre of the job panel. It is removed by reference when
     * another nest is shown.
     */
    private JComponent workJobComponent;

    /**
     * One view per nest, made the first time the nest is shown.
     */
    private final Map<PageManager, JComponent> workViews = new HashMap<PageManager, JComponent>();

    public JobManager(File dataStore) {
        this.dataStore = dataStore;
        if (!dataStore.exists()) {
            dataStore.mkdirs();
        }

        // reload the nests left by the last session
        File[] folders = dataStore.listFiles();
        if (folders != null) {
            // Sorting by path name fixes the nest order and picks the first nest shown; it is by
            // characters, so Nest10 comes before Nest2.
            java.util.Arrays.sort(folders);
            for (File folder : folders) {
                // Only folders holding a settings file count as nests. Other folders are skipped,
                // but newNest still treats their names as taken.
                if (folder.isDirectory() && new File(folder, NEST_SETTINGS).exists()) {
                    PageManager pm = PageManager.newInstance(this, folder.getName(), folder, false);
                    // A nest that fails to load is left out of both lists, so each nest stays at
                    // the same index as its folder.
                    if (pm != null) {
                        pageManagers.add(pm);
                        nestFolders.add(folder);
                    }
                }
            }
        }
        // There is always at least one nest, so index 0 below exists.
        if (pageManagers.isEmpty()) {
            newNest();
        }
        activePageManager = pageManagers.get(0);
    }

    /**
     * Makes a nest in the first free nest folder; it starts without a cutter.
     */
    private PageManager newNest() {
        int number = 1;
        // Takes the lowest free number: with Nest1 and Nest3 present, the new nest goes in Nest2.
        // Any file of that name, even one without settings, makes a number taken.
        while (new File(dataStore, NEST_FOLDER + number).exists()) {
            number++;
        }
        File folder = new File(dataStore, NEST_FOLDER + number);
        folder.mkdirs();
        PageManager pm = PageManager.newInstance(this, folder.getName(), folder, false);
        pm.cutterDescription = "";
        // Both lists grow together so that index i of nestFolders is the folder of nest i.
        pageManagers.add(pm);
        nestFolders.add(folder);
        return pm;
    }

    /**
     * Adds a new nest and shows it.
     */
    public PageManager addPageManager() {
        PageManager pm = newNest();
        setActivePageManager(pm);
        return pm;
    }

    /**
     * Shows one of the nests in place of the active one.
     */
    public void setActivePageManager(PageManager pm) {
        // Nests that are not in the list are ignored. So is choosing the nest already shown, which
        // swaps no view.
        if (pageManagers.contains(pm) && pm != activePageManager) {
            activePageManager = pm;
            showActivePageManager();
        }
    }

    /**
     * @return all nests, in the order of their folders
     */
    public ArrayList<PageManager> getPageManagers() {
        // This is a copy, so callers cannot change the list. Its indices match the nests only
        // until a nest is added or replaced.
        return new ArrayList<PageManager>(pageManagers);
    }

    /**
     * @return the folder of the job manager's data
     */
    public File getDataStore() {
        return dataStore;
    }

    public PageManager getActivePageManager() {
        return activePageManager;
    }

    public JComponent createProxy(UIProperty property, UIType type) {
        if (property.equals(UI_JOBMANAGER)) {
            jobPanel = new JPanel(new BorderLayout());
            toolbar = new ToolbarUI(this);
            jobPanel.add(proxyManager.addProxy(toolbar), BorderLayout.NORTH);
            // The panel exists from here on; before this, showActivePageManager does nothing.
            showActivePageManager();
            return jobPanel;
        }
        return null;
    }

    /**
     * Puts the work view of the active nest into the job panel.
     */
    private void showActivePageManager() {
        // Before createProxy there is no panel. The active nest is shown once the panel is built.
        if (jobPanel == null) {
            return;
        }
        if (workJobComponent != null) {
            jobPanel.remove(workJobComponent);
        }
        // each nest keeps the view it was first shown in
        workJobComponent = workViews.get(activePageManager);
        if (workJobComponent == null) {
            workJobComponent = activePageManager.createProxy(PageManager.UI_WORK_JOB, UIType.UI_NORMAL);
            workViews.put(activePageManager, workJobComponent);
        }
        jobPanel.add(workJobComponent, BorderLayout.CENTER);
        jobPanel.revalidate();
        jobPanel.repaint();
        updateToolbar();
    }

    /**
     * Refreshes the toolbar buttons from the state of the active nest.
     */
    public void updateToolbar() {
        // The toolbar exists only after createProxy.
        if (toolbar != null) {
            proxyManager.updateProxies();
        }
    }

    public ArrayList<IPageTile> getActiveTiles() {
        return activePageManager.getActiveTiles();
    }

    public Collection<IPageTile> getAllTiles() {
        return activePageManager.getAllPageTiles();
    }

    public void deleteActiveSource() {
        activePageManager.deleteActiveSource();
    }

    public void deleteAllSources() {
        activePageManager.deleteAllSources();
    }

    /**
     * Lets the user pick images to add to the active nest.
     */
    public void showOpenFileDialog() {
        // The nest is taken now. The queued task keeps it even if another nest becomes active
        // before the task runs on the event thread.
        SwingUtilities.invokeLater(new PageManager$1(activePageManager));
    }

    /**
     * Renames a nest; the name must be non-empty and not used by another nest.
     *
     * @return true when renamed
     */
    public boolean renamePageManager(String newName, PageManager pm) {
        if (newName == null || newName.length() == 0) {
            return false;
        }
        for (PageManager other : pageManagers) {
            // The nest itself is skipped, so renaming it to its current name succeeds. Names are
            // compared case-sensitively.
            if (other != pm && newName.equals(other.getName())) {
                return false;
            }
        }
        pm.setName(newName);
        return true;
    }

    /**
     * Lets the user pick a saved job and opens it in place of the active nest.
     */
    public void openDocument() {
        JFileChooser chooser = createJobChooser();
        if (chooser.showOpenDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            // Remembered so the next chooser opens in the same folder.
            OnyxApp.setProperty("browse_dir", file.getParent());
            openDocument(file);
        }
    }

    /**
     * Opens a saved job in place of the active nest: the job becomes the nest's settings and its
     * images are interpreted and tiled again.
     *
     * @return false when the job could not be read
     */
    public boolean openDocument(File file) {
        // nestFolders is indexed like pageManagers, which gives the active nest's folder.
        int index = pageManagers.indexOf(activePageManager);
        File folder = nestFolders.get(index);
        File settings = new File(folder, NEST_SETTINGS);
        // read the job first: a file that is not a saved job leaves the nest as it was
        if (!isJob(file) || !FileUtils.write(file, settings)) {
            ErrorLog.getInstance().logError("Unable to open job " + file.getAbsolutePath());
            return false;
        }
        PageManager pm = PageManager.newInstance(this, activePageManager.getName(), folder, true);
        if (pm == null) {
            return false;
        }
        pm.openDocument(this, file);
        // The old nest's cached view is keyed by the old nest, so it must be dropped before the
        // old nest is replaced. The new nest gets a fresh view in showActivePageManager.
        workViews.remove(activePageManager);
        // The new nest is put at the same index, so it keeps the folder mapping.
        pageManagers.set(index, pm);
        activePageManager = pm;
        showActivePageManager();
        return true;
    }

    /**
     * Lets the user pick a file and saves the active nest as a job in it.
     */
    public void saveDocument() {
        JFileChooser chooser = createJobChooser();
        if (chooser.showSaveDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            // The extension check ignores case: "job.XML" is kept as it is, while "job" becomes
            // "job.xml".
            if (!file.getName().toLowerCase().endsWith("." + JOB_EXTENSION)) {
                file = new File(file.getParentFile(), file.getName() + "." + JOB_EXTENSION);
            }
            OnyxApp.setProperty("browse_dir", file.getParent());
            saveDocument(file);
        }
    }

    /**
     * Saves the active nest with its images and tiles as a job.
     *
     * @return false when the file could not be written
     */
    public boolean saveDocument(File file) {
        XStream xs = new XStream();
        // Aliases go in first so that the root element is written as "PageManager", the name isJob
        // looks for.
        buildAliasList(xs);
        xs.registerConverter(new PageManager$PageManagerConverter(true));
        xs.registerConverter(new PrinterSettingsConverter());
        xs.registerConverter(new ColorConverter());
        xs.registerConverter(new CCXDataConverter());
        xs.registerConverter(new CutterConstraintsConverter(CutterConstraints.class));
        PrintWriter pw = null;
        try {
            // Both exceptions this constructor can throw are IOExceptions and are caught below.
            pw = new PrintWriter(file, "UTF-8");
            xs.toXML(activePageManager, pw);
            // PrintWriter does not throw on write errors. checkError flushes and reports them.
            if (pw.checkError()) {
                ErrorLog.getInstance().logError("Error saving job " + file.getAbsolutePath());
                return false;
            }
            return true;
        } catch (IOException | XStreamException e) {
            ErrorLog.getInstance().logError("Error saving job " + file.getAbsolutePath());
            return false;
        } finally {
            // This runs on every path, including the early returns.
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * @return whether the file is XML whose root element is a nest, as saved jobs are
     */
    private static boolean isJob(File file) {
        try {
            // Only the root element is read here, not the whole file. A file that is not XML
            // throws an XStreamException.
            HierarchicalStreamReader reader = new XppDriver().createReader(file);
            try {
                XStream xs = new XStream();
                buildAliasList(xs);
                // An unknown root name makes the mapper throw, and the catch below turns that into
                // false.
                return xs.getMapper().realClass(reader.getNodeName()) == PageManager.class;
            } finally {
                // The reader is closed even when the mapper throws.
                reader.close();
            }
        } catch (XStreamException e) {
            return false;
        }
    }

    private JFileChooser createJobChooser() {
        // With no remembered folder, the chooser opens in its default directory.
        JFileChooser chooser = new JFileChooser(OnyxApp.getProperty("browse_dir"));
        chooser.setFileFilter(new FileNameExtensionFilter(JobUtil.getString("job_files"), JOB_EXTENSION));
        return chooser;
    }

    /**
     * Gives an XStream the element names of the layout classes and lets it read them (and the
     * plain AWT values they hold) back.
     */
    public static void buildAliasList(XStream xstream) {
        // When reading, XStream refuses types these rules do not allow. File is listed on its own
        // because java.io is not covered. Collection and Map subtypes let the model's lists and
        // maps be read back.
        xstream.allowTypesByWildcard(new String[] { "onyx.**", "java.awt.**" });
        xstream.allowTypes(new Class[] { File.class });
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        // These aliases are the element names in saved files. Changing one means files that use
        // the old name no longer map to the class.
        xstream.alias("PageManager", PageManager.class);
        xstream.alias("JobList", JobList.class);
        xstream.alias("PrintName", PrintName.class);
        xstream.alias("LayoutSettings", LayoutSettings.class);
        xstream.alias("Tile", Tile.class);
        xstream.alias("Preset", Preset.class);
        xstream.alias("PresetContainer", PresetContainer.class);
    }

}
