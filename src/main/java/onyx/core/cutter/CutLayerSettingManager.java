package onyx.core.cutter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;

/**
 * The core cut layer setting manager.
 */
public class CutLayerSettingManager implements IVisualProxyProvider
{
    /** A UI property that identifies the management proxy UI type. */
    public static final UIProperty MANAGEMENT_UI =
        new UIProperty("onyx.core.cutter.CutLayerSettingManager.MANAGEMENT_UI");

    /** Name of the xml data file, relative to the cutter's cut layer settings root. */
    private static final String DATA_FILE = "Cut Layer Setting Manager.xml";

    /** The cutter for which this cut layer setting manager is working. */
    ICutter cutter;

    /** The data file */
    File dataFile;

    /** The xstream object used to marshal/unmarshal this object to/from disk. */
    private XStream xstream = new XStream();

    /** Cut layer setting data model. */
    LinkedList<ICutterSetting> cutLayerSettings;

    /** The name of the cut layer settings marked as the default. */
    String defaultSetting;

    /** Visual proxy manager for this client model. */
    private VisualProxyManager proxyManager;

    /** The active object delegate for serializing operations relating to this model */
    private IActiveObjectDelegate activeDelegate;

    /**
	 * Default constructor, also used by the converter when reading from disk.
	 */
    protected CutLayerSettingManager()
    {
        // When reading, XStream's security framework rejects any class outside the onyx packages,
        // so settings classes must live there.
        xstream.allowTypesByWildcard(new String[] { "onyx.**" });
        // The converter keeps this instance as its owner and hands this instance's cutter and file
        // to the instance it builds when reading.
        xstream.registerConverter(new CutLayerSettingManagerConverter(this));
        cutLayerSettings = new LinkedList<ICutterSetting>();
        proxyManager = new VisualProxyManager();
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
    }

    /**
     * Constructor
     * @param cutter The cutter.
     */
    public CutLayerSettingManager(ICutter cutter)
    {
        // The delegating constructor runs first so the list, XStream and proxy manager exist
        // before load.
        this();
        this.cutter = cutter;
        if (cutter != null)
        {
            dataFile = new File(cutter.getCutLayerSettingsRoot(), DATA_FILE);
            load();
        }
        else
        {
            // Without a cutter no default setting is created and save does nothing, so the list
            // stays empty.
            loadDefaultValues();
        }
    }

    /**
     * Get all cut layer settings.
     * @return the cut layer settings
     */
    public Collection<ICutterSetting> getCutLayerSettings()
    {
        return cutLayerSettings;
    }

    /**
     * Get the cut layer setting with the given name.
     *
     * @param name the cut layer setting name
     * @return cut layer setting; null if not found
     */
    public ICutterSetting getCutLayerSetting(String name)
    {
        for (ICutterSetting setting : cutLayerSettings)
        {
            // This is an exact, case-sensitive match, unlike the case-insensitive uniqueness check
            // in the dialog.
            if (setting.getName().equals(name))
                return setting;
        }

        return null;
    }

    /**
     * Get default cut layer setting
     * @return default cut layer setting; null if no settings exist
     */
    public ICutterSetting getDefaultCutLayerSetting()
    {
        // A stale or absent name is cleared so that setDefaultSetting picks the first setting;
        // this getter therefore saves and refreshes proxies as a side effect. With an empty list
        // the name stays null and null is returned.
        if (defaultSetting == null || getCutLayerSetting(defaultSetting) == null)
        {
            defaultSetting = null;
            setDefaultSetting(null);
        }

        return getCutLayerSetting(defaultSetting);
    }

    /**
     * Set the default cut layer setting.
     * @param cutLayerSetting - the default settings to use.
     *
     */
    public void setDefaultSetting(ICutterSetting cutLayerSetting)
    {
        // verify that the named setting is in the set of valid cut settings
        if (cutLayerSetting != null)
        {
            // Matched by equals; a setting not in the list is ignored and the previous default is
            // kept.
            if (cutLayerSettings.contains(cutLayerSetting))
                defaultSetting = cutLayerSetting.getName();
        }
        
        // Fall back to the first setting if no default is set
        if (defaultSetting == null)
        {
            // Only an unset name falls back here; a name that no longer matches is kept. An empty
            // list leaves it null.
            Collection<ICutterSetting> settings = getCutLayerSettings();
            if (settings.size() > 0)
                defaultSetting = settings.iterator().next().getName();
        }

        proxyManager.updateProxies();
        save();
    }

    /**
     * Add a cut layer setting to this cutter.
     * @param cutLayerSetting - the new settings to add.
     */
    final void addCutLayerSetting(ICutterSetting cutLayerSetting)
    {
        // A setting already present by equals is ignored without saving.
        if (!cutLayerSettings.contains(cutLayerSetting))
        {
            cutLayerSettings.add(cutLayerSetting);
            proxyManager.updateProxies();
            save();
        }
    }

    /**
     * Remove the given cut layer setting from the cutter.
     *
     * @param cutLayerSetting The cut layer setting
     */
    private void removeCutLayerSetting(final ICutterSetting cutLayerSetting)
    {
        // If the delegate queues the call, return at once. The queued message re-enters this
        // method, and the removal below only runs once queueActiveMethod returns false.
        if (activeDelegate.queueActiveMethod(new IActiveMessage(){
            public void performAction()
            {
                removeCutLayerSetting(cutLayerSetting);
            }
        }))
            return;
        
        cutLayerSettings.remove(cutLayerSetting);
        proxyManager.updateProxies();
        save();
    }

    /**
     * Remove the given cut layer setting from the cutter.
     *
     * @param settingName Name of cut layer setting
     */
    private void removeCutLayerSetting(final String settingName)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage(){
            public void performAction()
            {
                removeCutLayerSetting(settingName);
            }
        }))
            return;

        ICutterSetting cutLayerSetting = getCutLayerSetting(settingName);
        if (cutLayerSetting != null)
        {
            // The object overload queues itself again if needed.
            removeCutLayerSetting(cutLayerSetting);
        }
    }

    /**
     * Routes behavior to happen on active delegate's thread.
     */
    final void activeSave()
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage(){
            public void performAction()
            {
                activeSave();
            }
        }))
            return;

        // Written to disk before the proxies are refreshed.
        save();
        proxyManager.updateProxies();
    }

    /**
     * Save the data model to disk.
     */
    final void save()
    {
        if (cutter != null)
        {
            PrintWriter writer = null;
            try
            {
                // The file is created or truncated on open. XStream does not write an XML
                // declaration, so one matching the UTF-8 writer is written first.
                writer = new PrintWriter(dataFile, "UTF-8");
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                // Goes through CutLayerSettingManagerConverter, registered in the constructor.
                xstream.toXML(this, writer);
            }
            catch (Exception e)
            {
                // invalid file or encoding type
                ErrorLog.getInstance().logError(e.getMessage());
            }
            finally
            {
                if (writer != null)
                    writer.close();
            }
        }
    }

    /**
     * Load the dataModel from disk.
     */
    final void load()
    {
        // No file, load default, safe values
        if (dataFile == null || !dataFile.exists())
        {
            loadDefaultValues();
            return;
        }

        InputStreamReader reader = null;
        FileInputStream stream = null;
        try
        {
            stream = new FileInputStream(dataFile);
            reader = new InputStreamReader(stream, "UTF-8");
            // The converter builds a separate instance; only its list and default name are taken
            // over.
            CutLayerSettingManager cutLayerSettingManager = (CutLayerSettingManager)xstream.fromXML(reader);
            if (cutLayerSettingManager != null)
            {
                // Copied into a new list owned by this instance.
                cutLayerSettings = new LinkedList<ICutterSetting>(cutLayerSettingManager.cutLayerSettings);
                defaultSetting = cutLayerSettingManager.defaultSetting;
            }
            else
            {
                // No objects created, start with an empty list
                cutLayerSettings = new LinkedList<ICutterSetting>();
            }
        }
        catch (Exception e)
        {
            // Any failure ends here, including a root element that is not this class. The list is
            // then replaced by one fresh setting, and loadDefaultValues saves it over the
            // unreadable file.
            ErrorLog.getInstance().logError(e.toString());
            // Failed to load, let's use the default safe values.
            loadDefaultValues();
        }
        finally
        {
            // Errors on closing are ignored; the stream is closed before the reader.
            if (stream != null)
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                }
            if (reader != null)
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                }
        }
        // Runs on success and also after falling back to defaults.
        proxyManager.updateProxies();
    }

    /**
     * Utility method to initialize the data model with safe default values.
     */
    private void loadDefaultValues()
    {
        // Clean out any current data
        cutLayerSettings.clear();

        // create a default setting
        if (cutter != null)
        {
            // This local shadows the field of the same name, so the default name is left untouched
            // here; getDefaultCutLayerSetting later falls back to the first entry.
            ICutterSetting defaultSetting = cutter.createCutLayerSetting();
            if (defaultSetting != null)
            {
                cutLayerSettings.add(defaultSetting);
                // Saved only when the cutter produced a setting.
                save();
            }
        }
    }

    /**
     * @see onyx.framework.ui.IVisualProxyProvider#createProxy(onyx.framework.ui.UIProperty, onyx.framework.ui.UIType)
     */
    public JComponent createProxy(UIProperty property, UIType type)
    {
        // The property and type are ignored; each call makes a new proxy registered for updates.
        return proxyManager.addProxy(new ManagementProxy(this));
    }

    /**
     * Utility method to get a localized string for the given constant.
     * @param name the constant
     * @return the localized string
     */
    static String getString(String name)
    {
        return CutProvider.getString(name);
    }

    /**
     * This class extends BasicDialog to create a configuration dialog used by
     * the CutLayerSettingManager class.
     *
     */
    class CutLayerSettingConfigDialog extends BasicDialog implements
        BasicDialog.DialogListener
    {
        /** The cut setting that this dialog configures. */
        private ICutterSetting cutLayerSetting;

        /** flag indicating that the ok button was pressed, dialog exited*/
        private boolean okClicked = false;

        /** The owning manager */
        final CutLayerSettingManager owner;

        /**
         * Constructor.
         *
         * @param owner the owning manager
         * @param cutLayerSetting the cut setting to use
         * @param parent the parent component this dialog is relative to.
         * @param edit Edit cut setting, instead of adding
         */
        public CutLayerSettingConfigDialog(CutLayerSettingManager owner, ICutterSetting cutLayerSetting,
            Component parent, boolean edit)
        {
            super(parent, true);

            this.owner = owner;
            this.cutLayerSetting = cutLayerSetting;

            if (edit)
                setTitle(getString("edit_cutter_setting"));
            else
                setTitle(getString("add_cutter_setting"));

            setPosition(WindowPosition.CENTERWINDOW);
            // The dialog stays open after OK so that validateName can reject a name; it disposes
            // itself on success and on cancel.
            setDisposeOnAction(false);
            setAcceptVisible(true);
            setAcceptText(getString("ok"));
            setDefaultButton(0);
            setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));

            // Cancel is offered only when adding; an edit can only be closed through OK.
            if (!edit)
            {
                setCancelVisible(true);
                setCancelText(getString("cancel"));
            }

            setListener(this);

            // Changes made in this UI are undone on cancel only by configCutLayerSetting reloading
            // the file.
            JComponent ui = this.cutLayerSetting.createProxy(ICutterSetting.CONFIGURATION_UI,
                    UIType.UI_NORMAL);

            JPanel uiPanel = new JPanel();
            uiPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(
                    EtchedBorder.LOWERED), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
            uiPanel.setOpaque(false);
            uiPanel.add(ui);
            setView(uiPanel);

            // force our own sizing to prevent the hierarchical necessities of pack()
            // from collapsing completely on us when we send along a sub-proxy that
            // is under-sized.
            Dimension size = uiPanel.getPreferredSize();
            // Only narrow views are widened: a preferred size of 220x180 gives a 300x255 dialog.
            // Wider views keep the size set by the dialog.
            if (size.width < 300)
                setSize(new Dimension(300, size.height + 75));
        }

        /**
         * Return a flag indicating the ok button was clicked.
         *
         * @return true if the ok button was clicked, false if cancel.
         */
        public boolean okClicked()
        {
            return okClicked;
        }

        /*
         * Utility method to validate the uniqueness of the cut setting name specified.
         * If no other cut setting exists with the same name it adds the cut
         * setting to the collection of cut settings maintained by the manager.
         * Otherwise posts a user warning.
         */
        private void validateName()
        {

            // Validate that the name specified is not blank
            String name = cutLayerSetting.getName();
            // An empty name shows a warning and keeps the dialog open.
            if (name.length() == 0)
            {
                MessageDialog dialog = new MessageDialog(getString("invalid_name"), "", 0);
                dialog.showDialog(true);
                
                return;
            }

            // Make sure the name they choose isn't already in use
            for (ICutterSetting cutSetting : owner.cutter.getCutLayerSettings())
            {
                // Names clash case-insensitively, so "Oak" and "oak" conflict. The setting being
                // edited is skipped by equals, so keeping its own name is allowed. The check runs
                // against the cutter's list, not the manager's.
                if (cutSetting.getName().compareToIgnoreCase(name) == 0 && !cutLayerSetting.equals(cutSetting))
                {
                    MessageDialog dialog = new MessageDialog(getString("unique_name_error"),
                                    "",
                                    0,
                                    true);
                    dialog.setVisible(true);
                    return;
                }
            }

            // add the cut setting to the manager
            if (!owner.cutLayerSettings.contains(cutLayerSetting))
                owner.cutLayerSettings.add(cutLayerSetting);
            owner.activeSave();

            // remove this dialog
            dispose();
        }

        /**
         * Called when the dialog's "Accept" button has been clicked.
         *
         * @see onyx.framework.ui.BasicDialog.DialogListener#accept()
         */
        public void accept()
        {
            // The flag is set before validating, so a rejected name leaves it true while the
            // dialog stays open for correction.
            okClicked = true;
            validateName();
        }

        /**
         * Called when the dialog's "Cancel" button has been clicked.
         *
         * @see onyx.framework.ui.BasicDialog.DialogListener#cancel()
         */
        public void cancel()
        {
            okClicked = false;
            
            // remove this dialog
            dispose();
        }

        /**
         * Called when a dialog's help button is clicked.
         *
         * @see onyx.framework.ui.BasicDialog.DialogListener#help()
         */
        public void help()
        {
            // No help
        }
    }

    /**
     * xStream converter for the CutLayerSettingManager class.
     */
    class CutLayerSettingManagerConverter implements Converter
    {
        /** The owning manager */
        final CutLayerSettingManager owner;

        /**
         * Constructor.
         * 
         * @param owner the owning CutLayerSettingManager 
         */
        CutLayerSettingManagerConverter(CutLayerSettingManager owner)
        {
            this.owner = owner;
        }

        /**
         * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object,
         *      com.thoughtworks.xstream.io.HierarchicalStreamWriter,
         *      com.thoughtworks.xstream.converters.MarshallingContext)
         */
        public void marshal(Object source, HierarchicalStreamWriter writer,
                MarshallingContext context)
        {
            CutLayerSettingManager manager = (CutLayerSettingManager)source;

            if (manager.cutLayerSettings != null)
            {
                Iterator itr = manager.cutLayerSettings.iterator();
                while (itr.hasNext())
                {
                    ICutterSetting setting = (ICutterSetting)itr.next();
                    String className = setting.getClass().getName();
                    // Each setting becomes an element named by its class name, in list order;
                    // unmarshal loads that class with Class.forName.
                    writer.startNode(className);
                    context.convertAnother(setting);
                    writer.endNode();
                }
            }

            if (manager.defaultSetting != null)
            {
                // The default name is written as an element named java.lang.String; unmarshal
                // tells it apart from settings by its String type.
                String className = owner.defaultSetting.getClass().getName();
                writer.startNode(className);
                context.convertAnother(owner.defaultSetting);
                writer.endNode();
            }
        }

        /**
         * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader,
         *      com.thoughtworks.xstream.converters.UnmarshallingContext)
         */
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
        {
            CutLayerSettingManager manager = null;
            String defaultSettingName = "";
            Collection<ICutterSetting> settings = new LinkedList<ICutterSetting>();

            try
            {
                // Instantiate the CutLayerSettingManager from the node's class name
                Class<?> cl = Class.forName(reader.getNodeName());
                manager = (CutLayerSettingManager)cl.newInstance();
                // The new instance has no cutter or file of its own; copying them makes its saves
                // target the same file.
                manager.dataFile = owner.dataFile;
                manager.cutter = owner.cutter;

                //read objects sitting under the CutLayerSettingManager node.
                while (reader.hasMoreChildren())
                {
                    reader.moveDown();
                    // Each child is handled on its own: a bad one is logged and skipped, and
                    // moveUp still runs so the reader stays on the same level.
                    try
                    {

                    cl = Class.forName(reader.getNodeName());
                    Object object = context.convertAnother(manager, cl);

                    // Store the cutSetting and the default cutSetting
                    if (object instanceof ICutterSetting)
                    {
                        ICutterSetting cutSetting = (ICutterSetting)object;
                        if (cutSetting != null)
                        {
                            // Restores state that is not part of the file before the setting is
                            // used.
                            cutSetting.initTransients();
                            settings.add(cutSetting);
                        }
                    }
                    else if (object instanceof String)
                    {
                        defaultSettingName = (String)object;
                    }

                    }
                    catch (Exception e)
                    {
                        ErrorLog.getInstance().logError(e.getMessage());
                    }
                    reader.moveUp();
                }
            }
            catch (Exception e)
            {
                ErrorLog.getInstance().logError(e.getMessage());
            }

            // Add the setting, but don't call active save
            for (ICutterSetting setting : settings)
                manager.addCutLayerSetting(setting);

            // Update the default, but don't call active save
            ICutterSetting defaultSetting = manager.getCutLayerSetting(defaultSettingName);
            if (defaultSetting == null)
            {
                // Set safe default.
                Collection<ICutterSetting> cutSettings = owner.getCutLayerSettings();
                if (cutSettings != null && cutSettings.size() > 0)
                {
                    defaultSetting = manager.getCutLayerSettings().iterator().next();
                }
            }
            // This also saves and refreshes proxies.
            manager.setDefaultSetting(defaultSetting);

            return manager;
        }

        /**
         * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
         */
        public boolean canConvert(Class type)
        {
            // Only the exact class matches, not subclasses.
            return ((type != null) && CutLayerSettingManager.class.equals(type));
        }
    }

    /**
     * This class wraps a ICutterSetting object and appends to the cut setting's
     * toString method the word "default" if the cut setting is the default setting
     * for the cutter.
     *
     */
    class DefaultCutLayerSetting implements ICutterSetting
    {
        /** The owner of this class */
        final CutLayerSettingManager owner;

        /** Base cut setting that is being wrapped */
        ICutterSetting setting;

        /**
         * Constructor.
         * @param owner The cut layer setting manager.
         * @param setting The base setting being wrapped.
         */
        public DefaultCutLayerSetting(CutLayerSettingManager owner, ICutterSetting setting)
        {
            this.owner = owner;
            this.setting = setting;
        }

        /**
         * @see ICutterSetting#getName()
         */
        public String getName()
        {
            return setting.getName();
        }

        /**
         * @see ICutterSetting#initTransients()
         */
        public void initTransients()
        {
            setting.initTransients();
        }

        /**
         * @see ICutterSetting#setName(java.lang.String)
         */
        public void setName(String name)
        {
            setting.setName(name);
        }

        /**
         * @see onyx.framework.ui.IVisualProxyProvider#createProxy(onyx.framework.ui.UIProperty, onyx.framework.ui.UIType)
         */
        public JComponent createProxy(UIProperty property, UIType type)
        {
            return setting.createProxy(property, type);
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object o)
        {
            // Equality is forwarded to the wrapped setting. A wrapper taken from the list
            // therefore matches its base setting in the manager's contains() and remove() calls,
            // which call equals on the argument.
            return setting.equals(o);
        }

        /**
         * Get the base cut setting being wrapped.
         * @return the base cut setting.
         */
        public ICutterSetting getBase()
        {
            return setting;
        }

        /**
         * Override the toString method
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            // Rendering can write to disk, because getDefaultCutLayerSetting saves and refreshes
            // proxies whenever the stored default name is missing or names no setting.
            ICutterSetting defaultSetting = owner.getDefaultCutLayerSetting();
            if ((defaultSetting != null) && defaultSetting.equals(setting))
            {
                return setting.toString() + " [" + getString("default") + "]";
            }

            return setting.toString();
        }
    }

    /**
     * Management proxy for editing cut layer settings.
     */
    class ManagementProxy extends JPanel implements ActionListener, ListSelectionListener, IVisualProxy
    {
        /** Flag indicating that this proxy has been constructed.  */
        private boolean constructed = false;

        /** The owning manager */
        final CutLayerSettingManager owner;

        /** Button to move the selected cut layer setting up in the list. */
        private JButton moveUpButton;

        /** Button to move the selected cut layer setting down in the list. */
        private JButton moveDownButton;

        /** Button to add a cut layer setting. */
        private JButton addCutLayerSettingButton;

        /** Button to remove a cut layer setting. */
        private JButton removeCutLayerSettingButton;

        /** Button to configure a cut layer setting. */
        private JButton configCutLayerSettingButton;

        /** Button to make the selected cut layer setting the default. */
        private JButton setDefaultCutLayerSettingButton;

        /** The list managed by this proxy. */
        JList cutLayerSettingList;

        /** The list model for the cut layer setting list. */
        private DefaultListModel listModel = new DefaultListModel();

        public ManagementProxy(CutLayerSettingManager owner)
        {
            super();
            this.owner = owner;
        }

        /**
         * @see onyx.framework.ui.IVisualProxy#getComponent()
         */
        public JComponent getComponent()
        {
            return this;
        }

        /**
         * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
         */
        public void updateProxy(Object o)
        {
            // The UI is built on the first update only; later updates just reload the list and
            // button states.
            if (!constructed)
            {
                setOpaque(false);

                setLayout(new StackedBorderLayout(5, 5));

                cutLayerSettingList = new JList();
                cutLayerSettingList.setModel(listModel);
                JScrollPane cutSettingScroller = new JScrollPane(cutLayerSettingList);
                cutLayerSettingList.addMouseListener(new MouseAdapter(){
                    public void mouseClicked(MouseEvent e)
                    {
                        if (e.getClickCount() == 2)
                        {
                            // The list holds DefaultCutLayerSetting wrappers, so this takes the
                            // ICutterSetting branch of configCutLayerSetting.
                            configCutLayerSetting(cutLayerSettingList.getSelectedValue());
                        }
                    }
                });
                cutLayerSettingList.addListSelectionListener(this);

                moveUpButton = createButton(ImageUtil.createImageIcon(CutLayerSettingManager.class,
                        "images/up.png"), getString("move_up"));
                moveUpButton.setEnabled(false);
                moveDownButton = createButton(ImageUtil.createImageIcon(CutLayerSettingManager.class,
                        "images/down.png"), getString("move_down"));
                moveDownButton.setEnabled(false);
                addCutLayerSettingButton = createButton(getString("add"),
                        getString("cutter_setting_add_tip"));
                removeCutLayerSettingButton = createButton(getString("delete"),
                        getString("cutter_setting_delete_tip"));
                setDefaultCutLayerSettingButton = createButton(getString("set_default"),
                        getString("cutter_setting_default_tip"));
                configCutLayerSettingButton = createButton(getString("config"),
                        getString("cutter_setting_config_tip"));

                JPanel moveButtonPanel = new JPanel();
                moveButtonPanel.setOpaque(false);
                moveButtonPanel.setBorder(BorderFactory.createEmptyBorder());
                moveButtonPanel.setLayout(new StackedBorderLayout(5, 5));
                moveButtonPanel.add(moveUpButton, "North");
                moveButtonPanel.add(moveDownButton, "North");

                JPanel buttonPanel = new JPanel();
                buttonPanel.setOpaque(false);
                buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
                buttonPanel.add(addCutLayerSettingButton);
                buttonPanel.add(Box.createHorizontalStrut(5));
                buttonPanel.add(removeCutLayerSettingButton);
                buttonPanel.add(Box.createHorizontalStrut(5));
                buttonPanel.add(setDefaultCutLayerSettingButton);
                buttonPanel.add(Box.createHorizontalStrut(5));
                buttonPanel.add(configCutLayerSettingButton);

                JPanel listPanel = new JPanel();
                listPanel.setOpaque(false);
                listPanel.setLayout(new StackedBorderLayout(5, 5));
                listPanel.add(cutSettingScroller);
                listPanel.add(buttonPanel, "South");

                add(listPanel);
                add(moveButtonPanel, "WestTop");

                constructed = true;
            }

            loadSettings();

            updateSelectionButtons();
        }

        /**
         * Reload the list from the manager's cut layer settings.
         */
        public void loadSettings()
        {
            // Get the current selected cut layer setting
            int selectedIndex = cutLayerSettingList.getSelectedIndex();

            // Clear the list
            listModel.clear();

            // Wrap each setting so the default one is marked in the list
            for (ICutterSetting setting : owner.cutLayerSettings)
            {
                // Wrapping lets toString mark the default entry. List order matches the manager's
                // list, which the move buttons rely on.
                DefaultCutLayerSetting defaultSetting = new DefaultCutLayerSetting(owner, setting);
                listModel.addElement(defaultSetting);
            }

            if (selectedIndex != -1)
            {
                // Selection is restored by position, not by setting. JList ignores an index past
                // the end, for example after the last entry was removed.
                cutLayerSettingList.setSelectedIndex(selectedIndex);
            }
        }

        /**
         * Create a button for the cut settings panel.
         *
         * @param text
         *        the button text
         * @param toolTip
         *        the button tool tip
         * @return a new button.
         */
        private JButton createButton(String text, String toolTip)
        {
            JButton button = new JButton(text);
            button.setFocusable(false);
            button.setToolTipText(toolTip);
            button.setOpaque(false);
            button.addActionListener(this);
            return button;
        }

        /**
         * Create an image button for the cut settings panel.
         *
         * @param imageIcon
         *        the button icon
         * @param toolTip
         *        the button tool tip
         * @return a new button.
         */
        private JButton createButton(ImageIcon imageIcon, String toolTip)
        {
            JButton button = new JButton(imageIcon);
            button.setFocusable(false);
            button.setToolTipText(toolTip);
            button.setOpaque(false);
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.setMargin(new Insets(0, 0, 0, 0));
            button.addActionListener(this);
            return button;
        }

        /**
         * Configure the specified cut layer setting.
         *
         * @param selection
         *        the cut layer setting name string, or a cut layer
         *        setting object.
         * @return true if the cut layer setting was configured, false if the user selected to
         *        cancel the configuration.
         *
         */
        final boolean configCutLayerSetting(Object selection)
        {
            CutLayerSettingConfigDialog dialog = null;
            // First, get the cutSetting for the name specified.
            if (selection instanceof String)
            {
                ICutterSetting cutSetting = owner.getCutLayerSetting((String) selection);
                dialog = new CutLayerSettingConfigDialog(owner, cutSetting, this, true);
            }
            // selection = ICutterSetting
            else if (selection instanceof ICutterSetting)
            {
                dialog = new CutLayerSettingConfigDialog(owner, (ICutterSetting) selection, this, false);
            }

            // Edit the specified cut setting.
            if (dialog != null)
            {
                dialog.showDialog(true);
                // On cancel the file is read again and load builds new setting objects, so changes
                // made through the dialog are dropped. An added setting is not yet in the list
                // when cancelled, so it is simply discarded.
                if (dialog.okClicked())
                {
                    owner.activeSave();
                    return true;
                }
                else
                {
                    // Reload from disk to discard any edits made in the dialog.
                    owner.load();
                }
            }

            return false;
        }

        /**
         * Handle updating the state of the user interface buttons based
         * upon the current selection status of this proxy.
         */
        private void updateSelectionButtons(){
            //If the cutSetting list is empty or has no selection
            //simply disable the buttons.
            if ((owner.cutLayerSettings.isEmpty()) || cutLayerSettingList.isSelectionEmpty())
            {
                configCutLayerSettingButton.setEnabled(false);
                removeCutLayerSettingButton.setEnabled(false);
                setDefaultCutLayerSettingButton.setEnabled(false);
                // With nothing selected, focus moves to the add button.
                addCutLayerSettingButton.requestFocus();
                moveUpButton.setEnabled(false);
                moveDownButton.setEnabled(false);
            }
            else
            {
                configCutLayerSettingButton.setEnabled(true);
                removeCutLayerSettingButton.setEnabled(true);
                setDefaultCutLayerSettingButton.setEnabled(true);
                int listSize = cutLayerSettingList.getModel().getSize();
                int selectedIndex = cutLayerSettingList.getSelectedIndex();
                // With three entries, index 0 enables only down and index 2 enables only up. With
                // several entries selected, getSelectedIndex gives the first.
                moveUpButton.setEnabled(selectedIndex > 0 && listSize > 1);
                moveDownButton.setEnabled(selectedIndex < listSize - 1 && listSize > 1);
            }
        }

        /**
         * This method processes the button actions for the cut layer setting panel.
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent event)
        {
            if (event.getSource() == addCutLayerSettingButton)
            {
                // Create a new cut setting and add it once it has been configured.
                ICutterSetting newSetting = owner.cutter.createCutLayerSetting();
                // On OK, validateName has already put the setting into the manager's list, so this
                // call finds it there and does nothing.
                if (configCutLayerSetting(newSetting))
                    owner.addCutLayerSetting(newSetting);
            }
            else if (event.getSource() == setDefaultCutLayerSettingButton)
            {
                Object object = cutLayerSettingList.getSelectedValue();
                // List values are wrappers, which are ICutterSetting and match their base setting
                // through equals.
                if ((object != null) && (object instanceof ICutterSetting))
                {
                    owner.setDefaultSetting((ICutterSetting) object);
                }
            }
            else if (event.getSource() == configCutLayerSettingButton)
            {
                Object object = cutLayerSettingList.getSelectedValue();
                if (object != null)
                {
                    configCutLayerSetting(object);
                }
            }
            else if (event.getSource() == removeCutLayerSettingButton)
            {
                // The list allows multiple selection by default, so several settings can be
                // removed at once; each removal may run on the delegate's thread.
                Object[] selections = cutLayerSettingList.getSelectedValues();
                if (selections.length > 0)
                {
                    String message;
                    if (selections.length == 1)
                    {
                        message = getString("delete_cutter_setting_warning");
                    }
                    else
                    {
                        message = getString("delete_cutter_settings_warning");
                    }
                    ConfirmDialog dialog = new ConfirmDialog(true, getString(
                            "delete_cutter_setting_title"), message, false);
                    dialog.showDialog(true);

                    if (dialog.yesPressed())
                    {
                        // Remove the selected cut settings
                        for (Object obj : selections)
                        {
                            if (obj instanceof String)
                                owner.removeCutLayerSetting((String) obj);
                            else if (obj instanceof ICutterSetting)
                                owner.removeCutLayerSetting((ICutterSetting) obj);
                        }
                    }
                }
            }
            else if (event.getSource().equals(moveUpButton))
            {
                int index = cutLayerSettingList.getSelectedIndex();
                if (index > 0)
                {
                    // List index and manager index agree because loadSettings adds entries in list
                    // order. For example, [A, B, C] with C selected becomes [A, C, B] with index 1
                    // selected.
                    ICutterSetting setting = owner.cutLayerSettings.get(index);
                    owner.cutLayerSettings.remove(index);
                    owner.cutLayerSettings.add(index - 1, setting);
                    // Only this proxy is rebuilt here; the save below does not refresh other
                    // proxies.
                    updateProxy(null);
                    cutLayerSettingList.setSelectedIndex(index - 1);
                    owner.save();
                }
            }
            else if (event.getSource().equals(moveDownButton))
            {
                int index = cutLayerSettingList.getSelectedIndex();
                // An index of -1 means nothing is selected; the last entry cannot move down.
                if (index != -1 &&
                    index < cutLayerSettingList.getModel().getSize() - 1)
                {
                    ICutterSetting setting = owner.cutLayerSettings.get(index);
                    owner.cutLayerSettings.remove(index);
                    owner.cutLayerSettings.add(index + 1, setting);
                    updateProxy(null);
                    cutLayerSettingList.setSelectedIndex(index + 1);
                    owner.save();
                }
            }
        }

        /**
         * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
         */
        public void valueChanged(ListSelectionEvent e)
        {
            updateSelectionButtons();
        }
    }
}
