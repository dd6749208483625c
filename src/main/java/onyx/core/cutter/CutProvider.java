/*
 * Keeps one process-wide list of cutter types loaded as plugins from a folder of jar files, and
 * lets the user add, delete and configure cutter instances of those types through Swing dialogs
 * and a management panel. getInstance builds the provider once; the constructor decides from the
 * security settings whether cutting is enabled and loads plugins only in that case. Adding and
 * deleting pass through the active-object delegate and then call updateProxies, which makes every
 * management panel made by createProxy rebuild its list. The add dialog proposes a unique name and
 * calls addCutter; the configuration dialog shows the cutter's own settings view and publishes
 * CutListChangedMessage when closed.
 */
package onyx.core.cutter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions.CutterSupport;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.security.OnyxSecurityManager.Application;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.PluginManager.PluginLocation;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.standard.StandardPluginLocation;

/**
 * The constructor is private, so getInstance is the only way to obtain the provider, and getString
 * looks up text against this class.
 */
@LanguageResourceKey("core/cutter")
public class CutProvider implements IVisualProxyProvider {
    /**
     * The one property for which createProxy returns a live management panel; it is compared by
     * identity, not by equals.
     */
    public static final UIProperty MANAGEMENT_UI = new UIProperty("onyx.core.cutter.CutProvider.MANAGEMENT_UI");
    public static final String CUTTER_SETTINGS = "Cutter Settings";
    public static final String CUTTER_SETTINGS_FILE = "CutterSettings.xml";
    /**
     * Read and written only inside the synchronized static getInstance, which locks on
     * CutProvider.class.
     */
    @GuardedBy("CutProvider.class")
    private static CutProvider instance = null;
    /**
     * Filled once by findCutterTypes in plugin order; excludeFlatbeds swaps in a new list instead
     * of editing this one, so a collection handed out earlier by getAllCutterTypes keeps its old
     * contents.
     */
    private LinkedList<ICutterType> cutterTypes;
    private IActiveObjectDelegate activeDelegate;
    private VisualProxyManager proxyManager;
    /**
     * The settings_dir/cutters folder that every loaded type receives through useSettings;
     * getCutterDataStore builds the same path.
     */
    private File store;
    /**
     * Package-private and set once in the constructor; it gates plugin loading, adding and
     * deleting cutters, and the add button of the management panel.
     */
    boolean enableCutting = false;

    private CutProvider() {
        store = new File(OnyxApp.getProperty("settings_dir") + File.separator + "cutters");
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
        proxyManager = new VisualProxyManager();
        cutterTypes = new LinkedList<ICutterType>();
        // In the LAYOUT application cutting depends only on the cut layout feature; in any other
        // application it is on when at least one of the three cutter support kinds is granted.
        enableCutting = (OnyxSecurityManager.getApplication().equals(Application.LAYOUT) && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUT))
                || (!OnyxSecurityManager.getApplication().equals(Application.LAYOUT) && (OnyxSecurityManager.getProvider().isCutterSupported(CutterSupport.CUTTERSUPPORT_CONTOUR_CUTTER)
                || OnyxSecurityManager.getProvider().isCutterSupported(CutterSupport.CUTTERSUPPORT_ICUT)
                || OnyxSecurityManager.getProvider().isCutterSupported(CutterSupport.CUTTERSUPPORT_PRINT_CUT)));
        // The cut server turns cutting on whatever the checks above returned.
        if (OnyxSecurityManager.getApplication().equals(Application.CUTSERVER)) {
            enableCutting = true;
        }
        // With cutting off no plugins load, so cutterTypes stays empty and every lookup and list
        // below comes back empty.
        if (enableCutting) {
            findCutterTypes();
        }
    }

    /**
     * Synchronized so that two threads cannot both see null and build two providers, each loading
     * the plugins again.
     */
    public static synchronized CutProvider getInstance() {
        if (instance == null) {
            instance = new CutProvider();
        }
        return instance;
    }

    /**
     * Picks the driver folder, quiets plugin-framework logging, publishes every jar found, then
     * activates each plugin connected to the Cutter extension point of the onyx.cutter plugin and
     * instantiates the class named by its class parameter.
     */
    private void findCutterTypes() {
        String dir = OnyxApp.getProperty("shared_lib_dir");
        String cuttersFolderStr;
        // shared_lib_dir takes precedence; without it the folder falls back to
        // app_home_dir/cutters and a warning is logged.
        if (dir != null) {
            cuttersFolderStr = dir.concat(File.separator).concat("cutters");
        } else {
            cuttersFolderStr = OnyxApp.getProperty("app_home_dir") + File.separator + "cutters";
            ErrorLog.getInstance().logWarning("CutProvider: Reverting to legacy cutter driver folder: " + cuttersFolderStr);
        }
        File cuttersFolder = new File(cuttersFolderStr);
        // mkdir creates only the last folder and its result is not checked; if the folder still
        // does not exist, listFiles below returns null and the method stops.
        if (!cuttersFolder.exists()) {
            cuttersFolder.mkdir();
        }
        // Outside debug mode three plugin-framework loggers are limited to SEVERE, and only when
        // commons-logging is backed by JDK logging.
        if (!OnyxApp.debugMode()) {
            Log log = LogFactory.getLog("org.java.plugin.registry.xml.PluginRegistryImpl");
            if (log instanceof Jdk14Logger) {
                ((Jdk14Logger) log).getLogger().setLevel(Level.SEVERE);
            }
            log = LogFactory.getLog("org.java.plugin.registry.xml.ManifestParser");
            if (log instanceof Jdk14Logger) {
                ((Jdk14Logger) log).getLogger().setLevel(Level.SEVERE);
            }
            log = LogFactory.getLog("org.java.plugin.standard.StandardPluginManager");
            if (log instanceof Jdk14Logger) {
                ((Jdk14Logger) log).getLogger().setLevel(Level.SEVERE);
            }
        }
        PluginManager manager = ObjectFactory.newInstance().createManager();
        File[] files = cuttersFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String string) {
                // The match ignores case, so "Plotter.JAR" is accepted while "Languages.jar" is
                // rejected.
                String lowerName = string.toLowerCase();
                return lowerName.endsWith(".jar") && !lowerName.equals("languages.jar");
            }
        });
        // listFiles returns null when the path is not a readable directory; in both cases
        // cutterTypes stays empty.
        if (files == null || files.length == 0) {
            ErrorLog.getInstance().logError("No Cutter Plugins found");
            return;
        }
        // Any publishing failure becomes a RuntimeException that leaves the constructor, so
        // getInstance does not assign instance and the next call tries the whole load again.
        try {
            PluginLocation[] locations = new PluginLocation[files.length];
            for (int i = 0; i < files.length; i++) {
                locations[i] = StandardPluginLocation.create(files[i]);
            }
            manager.publishPlugins(locations);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Only extensions connected to the Cutter point declared by the onyx.cutter plugin become
        // cutter types.
        PluginDescriptor descriptor = manager.getRegistry().getPluginDescriptor("onyx.cutter");
        for (Extension ext : manager.getRegistry().getExtensionPoint(descriptor.getId(), "Cutter").getConnectedExtensions()) {
            PluginDescriptor decl = ext.getDeclaringPluginDescriptor();
            try {
                // A plugin that fails to activate ends the whole loop: extensions after it are not
                // loaded, while types already added stay in the list.
                manager.activatePlugin(decl.getId());
            } catch (PluginLifecycleException e) {
                ErrorLog.getInstance().logError("Error loading cutters: " + e.getMessage());
                e.printStackTrace();
                return;
            }
            ClassLoader loader = manager.getPluginClassLoader(decl);
            try {
                // A class that cannot be loaded, is not an ICutterType or fails to construct is
                // logged and skipped. The type is added before useSettings runs, so it stays
                // listed even if useSettings throws.
                ICutterType instance = (ICutterType) loader.loadClass(ext.getParameter("class").valueAsString()).newInstance();
                cutterTypes.add(instance);
                instance.useSettings(store);
            } catch (Exception e) {
                ErrorLog.getInstance().logError("Error loading cutters: " + e.getMessage());
            }
        }
    }

    /**
     * Linear search by model id in load order; the first match wins and null means no type has
     * that id.
     */
    public ICutterType getCutterType(String id) {
        for (ICutterType type : cutterTypes) {
            if (type.getModelID().equals(id)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Hands out the internal list itself, so callers see later additions but not the replacement
     * made by excludeFlatbeds.
     */
    public Collection<ICutterType> getAllCutterTypes() {
        return cutterTypes;
    }

    /**
     * Builds a fresh list on every call, with instances grouped by type in cutterTypes order.
     */
    public Collection<ICutter> getAllCutters() {
        LinkedList<ICutter> allCutters = new LinkedList<ICutter>();
        for (ICutterType type : cutterTypes) {
            allCutters.addAll(type.getCutterInstances());
        }
        return allCutters;
    }

    /**
     * Counts by building the full instance list, so its cost grows with the number of cutters.
     */
    public int getCutterCount() {
        return getAllCutters().size();
    }

    /**
     * Only types that have at least one instance contribute; each PShop id appears once, in the
     * order it is first met.
     */
    public Collection<String> getAllCutterPShopIDs() {
        Vector<String> pshopIDs = new Vector<String>();
        for (ICutter cutter : getAllCutters()) {
            String pshopID = cutter.getCutterType().getPShopID();
            if (!pshopIDs.contains(pshopID)) {
                pshopIDs.add(pshopID);
            }
        }
        return pshopIDs;
    }

    /**
     * Opens the modal add dialog; its accept calls the protected addCutter below.
     */
    public void addCutter(Component parentFrame) {
        AddCutterDialog addCutterDialog = new AddCutterDialog(parentFrame, true);
        addCutterDialog.showDialog(true);
    }

    /**
     * When queueActiveMethod reports that it queued the message, this call returns at once and the
     * queued message re-enters the method later; otherwise the body runs on the current thread.
     */
    protected void addCutter(final String description, final ICutterType cutterType) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                addCutter(description, cutterType);
            }
        })) {
            return;
        }
        // The permission check comes after the queueing step, so a refused request is logged from
        // the thread that runs the body.
        if (enableCutting) {
            cutterType.createCutterInstance(description);
            // Refreshes every management panel registered through createProxy, so the new cutter
            // shows up in their lists.
            proxyManager.updateProxies();
        } else {
            ErrorLog.getInstance().logError("Invalid Permissions: Trying to add a Cutter.");
        }
    }

    /**
     * Follows the same queue-or-run pattern as addCutter.
     */
    public void deleteCutter(final ICutter cutter, final ICutterType cutterType) {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                deleteCutter(cutter, cutterType);
            }
        })) {
            return;
        }
        // Without cutting enabled nothing is deleted and only an error is logged.
        if (enableCutting) {
            cutterType.deleteCutterInstance(cutter);
            proxyManager.updateProxies();
        } else {
            ErrorLog.getInstance().logError("Invalid Permissions: Trying to delete a Cutter.");
        }
    }

    public void configureCutter(ICutter cutter, Component parentFrame) {
        new CutterConfigDialog(cutter, parentFrame).showDialog(true);
    }

    /**
     * The folder name is the hex form of the name's hashCode; for example "a" hashes to 97, giving
     * settings_dir/cutters/61.
     */
    public static File getDataStoreLocation(String name) {
        return new File(getCutterDataStore() + File.separator + Integer.toHexString(name.hashCode()));
    }

    private static String getCutterDataStore() {
        return OnyxApp.getProperty("settings_dir") + File.separator + "cutters";
    }

    /**
     * Resolves a localized string for the given key through the resource provider, keyed by this
     * class.
     */
    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(CutProvider.class, key);
    }

    @Override
    public JComponent createProxy(UIProperty uiProperty, UIType uiType) {
        // Only the management panel is registered with proxyManager; for any other property a new,
        // empty, untracked JPanel is returned.
        if (uiProperty == MANAGEMENT_UI) {
            return proxyManager.addProxy(new CutterManagementProxy());
        } else {
            return new JPanel();
        }
    }

    /**
     * Keeps the non-flatbed types in their original order; instances of removed types then drop
     * out of getAllCutters and the panel lists.
     */
    public void excludeFlatbeds() {
        if (cutterTypes != null) {
            LinkedList<ICutterType> newList = new LinkedList<ICutterType>();
            for (ICutterType type : cutterTypes) {
                if (!type.isFlatbed()) {
                    newList.add(type);
                }
            }
            cutterTypes = new LinkedList<ICutterType>(newList);
        }
    }

    /**
     * Modal dialog with a type combo and a name field; it adds a cutter of the chosen type under
     * the entered name.
     */
    class AddCutterDialog extends BasicDialog implements DialogListener {
        private JPanel mainView;
        private JTextField descriptionField;
        private JComboBox cutterTypeCombo;

        public AddCutterDialog(Component parent, boolean modal) {
            super(parent, modal);
            initializeUI();
            setView(mainView);
            setAcceptVisible(true);
            setCancelVisible(true);
            setListener(this);
            setDefaultButton(0);
            // Disposal is left to accept and cancel, so a rejected name keeps the dialog open for
            // correction.
            setDisposeOnAction(false);
            setTitle(getString("mgmt_add_cutter"));
        }

        private void initializeUI() {
            setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
            mainView = new JPanel();
            mainView.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            mainView.setLayout(new StackedBorderLayout(5, 10));
            JLabel cutterTypeLabel = new JLabel(getString("display_name"));//显示的是Cutter的名字
            JLabel cutterModelLabel = new JLabel(getString("cutter_type"));//显示的是cutter的类型
            descriptionField = new JTextField();
            // The set orders entries by model name ignoring case, so two types whose names differ
            // only in case collapse into a single entry.
            TreeSet<CutterTypeListEntry> entries = new TreeSet<CutterTypeListEntry>();//通过叠加实现排序
            for (ICutterType ct : CutProvider.this.getAllCutterTypes()) {
                entries.add(new CutterTypeListEntry(ct));
            }
            cutterTypeCombo = new JComboBox(new DefaultComboBoxModel(entries.toArray(new CutterTypeListEntry[entries.size()])));
            // Called by hand before the listener is attached, so the name field already holds a
            // proposal for the first selected type; the source check sends it to the naming
            // branch.
            actionPerformed(new ActionEvent(cutterTypeCombo, 0, null));
            cutterTypeCombo.addActionListener(this);
            JPanel inputLabels = new JPanel();
            inputLabels.setLayout(new SpringLayout());
            inputLabels.add(cutterModelLabel);
            inputLabels.add(cutterTypeCombo);
            inputLabels.add(cutterTypeLabel);
            inputLabels.add(descriptionField);
            // Arranges the four components as a two-by-two grid of label and control, with 5-pixel
            // gaps.
            SpringUtilities.makeCompactGrid(inputLabels, 2, 2, 0, 0, 5, 5);
            JTextArea noInstalledCutters = new JTextArea(getString("no_cutter_installed"));
            noInstalledCutters.setEditable(false);
            noInstalledCutters.setLineWrap(true);
            noInstalledCutters.setWrapStyleWord(true);
            noInstalledCutters.setOpaque(false);
            noInstalledCutters.setFont(new JLabel().getFont());
            noInstalledCutters.setFocusable(false);
            // The notice appears only when no cutter instance exists in any type.
            if (CutProvider.this.getCutterCount() == 0) {
                mainView.add(noInstalledCutters, "North");
            }
            mainView.add(inputLabels, "NorthLeft");
            pack();
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == cutterTypeCombo) {
                // Proposes the first free name: with type "X" and cutters "X" and "X 1", it tries
                // "X", then "X 1", then "X 2" and picks "X 2". An empty combo gives an empty base
                // name.
                String cutterType = cutterTypeCombo.getSelectedItem() == null ? "" : cutterTypeCombo.getSelectedItem().toString();
                Collection<ICutter> cutters = CutProvider.this.getAllCutters();
                ArrayList<String> cutterNames = new ArrayList<String>();
                for (ICutter cutter : cutters) {
                    cutterNames.add(cutter.getDescription());
                }
                String tempCutterName = cutterType;
                int i = 0;
                while (cutterNames.contains(tempCutterName)) {
                    // The prefix increment makes the first suffix 1.
                    tempCutterName = cutterType + ' ' + ++i;
                }
                descriptionField.setText(tempCutterName);//设置了Cutter的名称
                // Selecting the proposal lets typing replace it outright.
                descriptionField.selectAll();
            } else {
                super.actionPerformed(ae);
            }
        }

        /**
         * An empty name or an exact, case-sensitive duplicate shows a message and keeps the dialog
         * open; a null selection just returns; otherwise the cutter is added and the dialog
         * closes.
         */
        public void accept() {
            CutterTypeListEntry selectedItem = (CutterTypeListEntry) cutterTypeCombo.getSelectedItem();
            String itemName = descriptionField.getText();
            // Only emptiness is checked, so a name made of spaces passes.
            if (itemName.length() > 0) {

                for (ICutter cutter : CutProvider.this.getAllCutters()) {
                    if (cutter.getDescription().equals(itemName)) {
                        new MessageDialog(getString("add_cutter_invalid_name_message"), getString("add_cutter_invalid_name_title"), 2).showDialog(true);
                        return;
                    }
                }
                if (selectedItem == null) {
                    return;
                }
                // addCutter may only queue the work, so the new cutter can appear after the dialog
                // has already closed.
                addCutter(itemName, selectedItem.cutterType);
                dispose();
            } else {
                MessageDialog nameRequired = new MessageDialog(getString("add_cutter_no_name_message"), getString("add_cutter_no_name_title"), 2);
                nameRequired.showDialog(true);
            }
        }

        public void cancel() {
            dispose();
        }

        public void help() {
        }

        /**
         * Combo entry that displays the type's model name and sorts case-insensitively by it.
         */
        class CutterTypeListEntry implements Comparable<CutterTypeListEntry> {
            public ICutterType cutterType;

            public CutterTypeListEntry(ICutterType type) {
                cutterType = type;
            }

            @Override
            public String toString() {
                return cutterType.getModelName();
            }

            @Override
            public int compareTo(CutterTypeListEntry entry) {
                return cutterType.getModelName().compareToIgnoreCase(entry.cutterType.getModelName());
            }
        }
    }

    /**
     * Modal dialog showing the cutter's own configuration view, with a single accept button
     * labelled close.
     */
    static class CutterConfigDialog extends BasicDialog implements DialogListener {
        private Component view;

        public CutterConfigDialog(ICutter cutter, Component parentFrame) {
            super(parentFrame, true);
            // With a null cutter the dialog keeps no title, listener or view.
            if (cutter == null) {
                return;
            }
            setTitle(cutter.getDescription());
            setAcceptVisible(true);
            setAcceptText(getString("close"));
            setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
            setDefaultButton(0);
            setPosition(WindowPosition.CENTERWINDOW);
            setListener(this);
            // The view has to exist before initializeUI adds it to the panel.
            view = cutter.createProxy(ICutter.CONFIGURATION_UI, UIType.UI_NORMAL);
            initializeUI();
        }

        public void initializeUI() {
            JPanel holderPanel = new JPanel();
            holderPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            holderPanel.setOpaque(false);
            holderPanel.add(view);
            JPanel fillerHolderPanel = new JPanel();
            fillerHolderPanel.setBorder(null);
            fillerHolderPanel.setLayout(new BoxLayout(fillerHolderPanel, BoxLayout.Y_AXIS));
            fillerHolderPanel.add(holderPanel);
            setView(fillerHolderPanel);
        }

        public void accept() {
            // Closing publishes CutListChangedMessage so subscribers can react to changed
            // settings; cancel does nothing.
            Messenger.publish(this, new CutListChangedMessage());
            dispose();
        }

        public void cancel() {
        }

        public void help() {
        }
    }

    /**
     * Panel listing every cutter instance grouped by type, with add, remove and configure buttons;
     * updateProxy refills it on each change.
     */
    class CutterManagementProxy implements ActionListener, IVisualProxy {
        private JPanel panel;
        private JButton addCutterButton;
        JButton removeCutterButton;
        JButton configCutterButton;
        JList cutterList;
        private DefaultListModel listModel;

        public CutterManagementProxy() {
            listModel = new DefaultListModel();
            initializeUI();
        }

        public void initializeUI() {
            panel = new JPanel();
            panel.setOpaque(false);
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.setAlignmentY(JComponent.TOP_ALIGNMENT);
            cutterList = new JList();
            cutterList.setModel(listModel);
            JScrollPane scrollPane = new JScrollPane(cutterList);
            cutterList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent event) {
                    // Events fired mid-drag are ignored. Remove is enabled for any selection and
                    // configure only when exactly one cutter is selected.
                    if (event.getValueIsAdjusting()) {
                        return;
                    }
                    ListSelectionModel model = (ListSelectionModel) event.getSource();
                    boolean enable = !model.isSelectionEmpty();
                    boolean enablePrinterConfig = ((cutterList.getSelectedValues().length <= 1) && !model.isSelectionEmpty());
                    removeCutterButton.setEnabled(enable);
                    configCutterButton.setEnabled(enablePrinterConfig);
                }
            });
            cutterList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double click configures the selected entry; with nothing selected,
                    // configCutter receives null and ignores it.
                    if (e.getClickCount() == 2) {
                        CutterManagementProxy.this.configCutter(cutterList.getSelectedValue());
                    }
                }
            });
            addCutterButton = new JButton(CutProvider.getString("mgmt_add_cutter"));
            addCutterButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            addCutterButton.setToolTipText(CutProvider.getString("mgmt_add_cutter_tip"));
            addCutterButton.setOpaque(false);
            addCutterButton.addActionListener(this);
            addCutterButton.setFocusable(false);
            // Without cutting enabled the add button never becomes active.
            if (!enableCutting) {
                addCutterButton.setEnabled(false);
            }
            removeCutterButton = new JButton(CutProvider.getString("mgmt_delete_cutter"));
            removeCutterButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            removeCutterButton.setToolTipText(CutProvider.getString("mgmt_delete_cutter_tip"));
            removeCutterButton.setOpaque(false);
            removeCutterButton.addActionListener(this);
            // Both remove and configure start disabled until the selection listener enables them.
            removeCutterButton.setEnabled(false);
            removeCutterButton.setFocusable(false);
            if (!enableCutting) {
                removeCutterButton.setEnabled(false);
            }
            configCutterButton = new JButton(CutProvider.getString("mgmt_config_cutter"));
            configCutterButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            configCutterButton.setToolTipText(CutProvider.getString("mgmt_config_cutter_tip"));
            configCutterButton.setOpaque(false);
            configCutterButton.addActionListener(this);
            configCutterButton.setEnabled(false);
            configCutterButton.setFocusable(false);
            JPanel buttonPanel = new JPanel();
            buttonPanel.setOpaque(false);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            buttonPanel.add(addCutterButton);
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(removeCutterButton);
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(configCutterButton);
            panel.add(scrollPane);
            panel.add(Box.createVerticalStrut(5));
            panel.add(buttonPanel);
            panel.add(Box.createVerticalStrut(5));
        }

        @Override
        public JComponent getComponent() {
            return panel;
        }

        @Override
        public void updateProxy(Object object) {
            // Rebuilds the model from scratch, so the current selection is lost; types follow
            // their own natural order, which Collections.sort requires ICutterType to provide.
            listModel.clear();
            ArrayList<ICutterType> cutterTypes = new ArrayList<ICutterType>(getAllCutterTypes());
            Collections.sort(cutterTypes);
            for (ICutterType type : cutterTypes) {
                for (ICutter cutter : type.getCutterInstances()) {
                    listModel.addElement(new CutterListEntry(cutter, type));
                }
            }
        }

        /**
         * Takes any object; anything that is not a CutterListEntry, null included, is ignored.
         */
        final void configCutter(Object object) {
            if (object instanceof CutterListEntry) {
                CutterConfigDialog configDialog = new CutterConfigDialog(((CutterListEntry) object).cutter, panel);
                configDialog.showDialog(true);
            }
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == addCutterButton) {
                AddCutterDialog addCutterDialog = new AddCutterDialog(panel, true);
                addCutterDialog.showDialog(true);
            } else if (ae.getSource() == configCutterButton) {
                Object object = cutterList.getSelectedValue();
                configCutter((CutterListEntry) object);
            } else if (ae.getSource() == removeCutterButton) {
                // Copies the selected entries before the confirm dialog opens, so the deletion
                // works on what was selected at the click.
                LinkedList<CutterListEntry> entireList = new LinkedList<CutterListEntry>();
                Object[] objects = cutterList.getSelectedValues();
                for (Object object : objects) {
                    entireList.add((CutterListEntry) object);
                }
                if (objects.length > 0) {
                    String message;
                    // One selected cutter gets the singular warning, several get the plural one.
                    if (objects.length == 1) {
                        message = CutProvider.getString("delete_cutter_warning");
                    } else {
                        message = CutProvider.getString("delete_cutters_warning");
                    }
                    final ConfirmDialog confirmDialog = new ConfirmDialog(true, CutProvider.getString("delete_cutters_title"), message, false);
                    confirmDialog.showDialog(true);
                    // Each deletion goes through deleteCutter, which may queue it; the list then
                    // refreshes through updateProxies.
                    if (confirmDialog.yesPressed()) {
                        for (CutterListEntry entry : entireList) {
                            deleteCutter(entry.cutter, entry.cutterType);
                        }
                    }
                }
            }
        }

        /**
         * Pairs a cutter with its owning type so deletion can ask that type to remove it; the list
         * shows the cutter's description.
         */
        class CutterListEntry {
            public ICutter cutter;
            public ICutterType cutterType;

            public CutterListEntry(ICutter cutter, ICutterType cutterType) {
                this.cutter = cutter;
                this.cutterType = cutterType;
            }

            @Override
            public String toString() {
                return cutter.getDescription();
            }
        }
    }
}
