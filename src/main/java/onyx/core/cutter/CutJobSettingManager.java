/*
 * Keeps an ordered list of cut job settings for one cutter, stores it as XML in the cutter's
 * settings root, and tracks one setting as the default by its name. The constructor reads the file
 * through XStream and a custom converter, falling back to a single setting supplied by the cutter.
 * Most changes to the list go through methods that refresh every registered panel and rewrite the
 * file, and the removal and save paths can first queue themselves onto the active-object thread.
 * The Swing panel shows the settings as wrappers that mark the default and sends its button
 * actions back into the manager. The modal dialog shows a setting's configuration view, checks
 * that its name is unique, and saves; cancelling reloads the file instead.
 */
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
 * Implementing IVisualProxyProvider lets any number of management panels be created; proxyManager
 * tracks them, and changes to the list call updateProxies so the panels refresh.
 */
public class CutJobSettingManager implements IVisualProxyProvider {
    /**
	 * UI for managing cutter settings. This management's component has no default border and is translucent.
	 */
    public static final UIProperty MANAGEMENT_UI = new UIProperty(
        "onyx.core.cutter.CutJobSettingManager.MANAGEMENT_UI");

    /**
     * File name of the persisted list; the constructor resolves it under the cutter's cut job
     * settings root.
     */
    private static final String DATA_FILE = "Cut Job Setting Manager.xml";

    /**
     * Registers every ManagementProxy made by createProxy; updateProxies is called after changes
     * to the list or the default.
     */
    private VisualProxyManager proxyManager;

    /**
     * Decides whether a mutation must first be queued onto the active-object thread; see the
     * queueActiveMethod pattern in the remove and save methods.
     */
    private IActiveObjectDelegate activeDelegate;

    /**
     * When null the manager has no data file: save writes nothing and loadDefaultValues leaves the
     * list empty.
     */
    ICutter cutter;

    File dataFile;

    private XStream xstream;

    /**
     * Order matters: it is the display order of the list panel, and its first element is the
     * fallback default.
     */
    LinkedList<ICutterSetting> cutJobSettings;

    /**
     * Holds the default by name, not by object, so lookups go through getCutJobSetting; null means
     * no default has been chosen yet.
     */
    String defaultJobSetting;

    protected CutJobSettingManager() {
        // This constructor leaves cutter and dataFile unset and neither loads nor saves; unmarshal
        // creates instances through it and fills those fields itself.
        xstream = new XStream();
        // Allows XStream to deserialize types whose names fall under onyx packages, such as this
        // manager class.
        xstream.allowTypesByWildcard(new String[] { "onyx.**" });
        // The converter is bound to this instance so marshal and unmarshal can read this manager's
        // dataFile, cutter and current settings.
        xstream.registerConverter(new CutJobSettingManagerConverter(this));
        cutJobSettings = new LinkedList<ICutterSetting>();
        proxyManager = new VisualProxyManager();
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
    }

    public CutJobSettingManager(ICutter cutter) {
        this();
        this.cutter = cutter;

        // With a cutter the list comes from the data file or, failing that, from the cutter's own
        // new setting; without one, loadDefaultValues leaves the list empty.
        if (cutter != null) {
            dataFile = new File(cutter.getCutJobSettingsRoot(),
                CutJobSettingManager.DATA_FILE);

            load();
        } else {
            loadDefaultValues();
        }
    }

    /**
     * Get all settings.
     * 
     * @return A collection of ICutterSetting objects.
     */
    public Collection<ICutterSetting> getCutJobSettings() {
        // Returns the live list, not a copy, so callers see later changes, and edits made through
        // it skip save and the proxy refresh.
        return cutJobSettings;
    }

    /**
     * Get setting by name.
     * 
     * @param name Name of the setting.
     * @return ICutterSetting object or null.
     */
    public ICutterSetting getCutJobSetting(String name) {
        // A linear scan using equals: the match is case-sensitive, the first of any duplicate
        // names wins, and a null name gives null because String.equals(null) is false.
        Iterator<ICutterSetting> iterSettings = cutJobSettings.iterator();

        while (iterSettings.hasNext()) {
            ICutterSetting setting = iterSettings.next();

            if (setting.getName().equals(name)) {
                return setting;
            }
        }

        return null;
    }

    /**
     * Get the default cutter setting.
     * 
     * @return ICutterSetting object.
     */
    public ICutterSetting getDefaultCutJobSetting() {
        // Picks and saves a fallback default on first use, so this getter can write the data file;
        // with an empty list the name stays null and the result is null.
        if (defaultJobSetting == null) {
            setDefaultJobSetting(null);
        }

        return getCutJobSetting(defaultJobSetting);
    }

    /**
     * Set the default setting.
     */
    public void setDefaultJobSetting(ICutterSetting defaultSetting) {
        // Use the given setting if it is managed here
        if ((defaultSetting != null) &&
            cutJobSettings.contains(defaultSetting)) {
            // The default is stored by name, so the configuration dialog updates it when that
            // setting is renamed.
            defaultJobSetting = defaultSetting.getName();
        }

        // No default so use first setting
        if (defaultJobSetting == null) {
            // Reached when no name was stored and the given setting was null or not in the list;
            // e.g. with [A, B] and no default, the name becomes A's name.
            Collection<ICutterSetting> settings = getCutJobSettings();

            if ((settings != null) && (settings.size() > 0)) {
                defaultJobSetting = getCutJobSettings().iterator().next()
                                                .getName();
            }
        }

        // Runs on every call, even when the default did not change, so each call refreshes the
        // panels and rewrites the file.
        proxyManager.updateProxies();
        save();
    }

    /**
     * Add a new cutter setting.
     * 
     * @param setting Cutter setting to add.
     */
    final void addCutJobSetting(ICutterSetting setting) {
        // contains uses the argument's equals, so a DefaultCutJobSetting wrapper of a listed
        // setting counts as present; a duplicate is ignored and nothing is saved.
        if (!cutJobSettings.contains(setting)) {
            cutJobSettings.add(setting);
            proxyManager.updateProxies();
            save();
        }
    }

    /**
     * Remove cutter settings.
     * 
     * @param setting Cutter setting to remove.
     */
    private void removeCutJobSetting(final ICutterSetting setting) {
        // queueActiveMethod returns true when it has queued the message for the active thread;
        // this call then returns, the queued message re-enters the method, and the body below runs
        // only when the delegate reports that it did not queue.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
                public void performAction() {
                    removeCutJobSetting(setting);
                }
            })) {
            return;
        }

        // The default name is cleared only when the removal succeeded and the removed setting held
        // that name; the next getDefaultCutJobSetting then falls back to the first remaining
        // setting. Passing a wrapper works because LinkedList.remove asks the wrapper's equals,
        // which delegates to its base.
        if (cutJobSettings.remove(setting) &&
            setting.getName().equals(defaultJobSetting)) {
            defaultJobSetting = null;
        }
        proxyManager.updateProxies();
        save();
    }

    /**
     * Remove cutter setting with the name.
     * 
     * @param name The name of the setting to remove.
     */
    private void removeCutJobSetting(final String name) {
        // Same queueing pattern as above; an unknown name does nothing, not even a save.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
                public void performAction() {
                    removeCutJobSetting(name);
                }
            })) {
            return;
        }

        ICutterSetting setting = getCutJobSetting(name);

        if (setting != null) {
            removeCutJobSetting(setting);
        }
    }

    /**
     * Dispatch back to the thread that manages access to this collection, then save.
     */
    final void activeSave() {
        // Persists edits made in place on a setting object, which the list cannot detect; it
        // queues like the remove methods, then writes the file and refreshes the panels.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
                public void performAction() {
                    activeSave();
                }
            })) {
            return;
        }

        save();
        proxyManager.updateProxies();
    }

    /**
     * Save the state of the collection to external xml file.
     */
    final void save() {
        // Without a cutter there is no data file, so saving is skipped without any message.
        if (cutter != null) {
            PrintWriter writer = null;

            try {
                // PrintWriter creates or truncates the file; the XML declaration is written by
                // hand before XStream writes the manager through CutJobSettingManagerConverter.
                writer = new PrintWriter(dataFile, "UTF-8");
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                xstream.toXML(this, writer);
            } catch (Exception ex) {
                // Failures are only logged; callers get no signal that the file was not written.
                ErrorLog.getInstance().logError(ex.getMessage());
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }

    /**
     * Load the state of the collection from external xml file. If not found load the default
     * values.
     */
    final void load() {
        // A null dataFile or a missing file falls through to the defaults, which also writes the
        // file when the cutter supplies a setting.
        if ((dataFile != null) && dataFile.exists()) {
            FileInputStream fileStream = null;
            InputStreamReader reader = null;

            try {
                fileStream = new FileInputStream(dataFile);
                reader = new InputStreamReader(fileStream, "UTF-8");

                // fromXML runs the converter's unmarshal, which builds a separate manager; only
                // its list and default name are taken over.
                CutJobSettingManager manager = (CutJobSettingManager) xstream.fromXML(reader);

                if (manager != null) {
                    // The list is replaced by a new one rather than filled in place, so a list
                    // reference handed out earlier by getCutJobSettings no longer reflects this
                    // manager.
                    cutJobSettings = new LinkedList<ICutterSetting>(manager.cutJobSettings);
                    defaultJobSetting = manager.defaultJobSetting;
                } else {
                    cutJobSettings = new LinkedList<ICutterSetting>();
                }
            } catch (Exception ex) {
                // Any read or parse error discards the file's content and resets to the cutter's
                // single setting, which loadDefaultValues then saves over the file.
                ErrorLog.getInstance().logError(ex.toString());
                loadDefaultValues();
            } finally {
                // Each close has its own try, so a failure closing the stream still lets the
                // reader close; close failures are ignored.
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e1) {
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e2) {
                    }
                }
            }

            // Only this branch refreshes the panels; the default-values branch below does not.
            proxyManager.updateProxies();
        } else {
            loadDefaultValues();
        }
    }

    /**
     * Load the default settings.
     */
    private void loadDefaultValues() {
        // Clears the existing list in place rather than replacing it.
        cutJobSettings.clear();

        if (cutter != null) {
            // The cutter supplies a single new setting; a null result leaves the list empty and
            // the file untouched.
            ICutterSetting setting = cutter.createCutJobSetting();

            if (setting != null) {
                cutJobSettings.add(setting);
                save();
            }
        }
    }

    /**
     * @see onyx.framework.ui.IVisualProxyProvider#createProxy(onyx.framework.ui.UIProperty,
     *      onyx.framework.ui.UIType)
     */
    @Override
    public JComponent createProxy(UIProperty property, UIType type) {
        // property and type are ignored: each call builds a new management panel, registers it
        // with proxyManager and returns what addProxy returns.
        return proxyManager.addProxy(new ManagementProxy(this));
    }

    /**
     * Management proxy that allows user to manage cutter settings.
     */
    class ManagementProxy extends JPanel implements ActionListener,
        ListSelectionListener, IVisualProxy {
        /**
         * The widgets are built lazily on the first updateProxy call, and cutJobSettingList stays
         * null until then, so loadSettings and updateSelectionButtons need that call to have run
         * first.
         */
        private boolean constructed = false;
        private JButton moveUpButton;
        private JButton moveDownButton;
        private JButton addCutJobSettingButton;
        private JButton removeCutJobSettingButton;
        private JButton configCutJobSettingButton;
        private JButton setDefaultCutJobSettingButton;

        // Cutter settings list
        JList cutJobSettingList;

        /**
         * Holds one DefaultCutJobSetting wrapper per owner setting, in the same order, so list
         * indexes equal indexes into owner.cutJobSettings, which the move buttons rely on.
         */
        private DefaultListModel listModel = new DefaultListModel();
        CutJobSettingManager owner;

        /**
         * Constructor.
         * 
         * @param owner Provider that manages cutter setting objects.
         */
        public ManagementProxy(CutJobSettingManager owner) {
            super();
            // The panel is left empty here; updateProxy fills it.
            this.owner = owner;
        }

        /**
         * @see IVisualProxy#getComponent()
         */
        @Override
        public JComponent getComponent() {
            return this;
        }

        /**
         * @see IVisualProxy#updateProxy(Object)
         */
        @Override
        public void updateProxy(Object object) {
            // Later calls skip construction and only reload the list and the button states.
            if (!constructed) {
                setOpaque(false);
                setLayout(new StackedBorderLayout(5, 5));

                JPanel upperPanel;

                cutJobSettingList = new JList();
                cutJobSettingList.setModel(listModel);

                JScrollPane scrollPane = new JScrollPane(cutJobSettingList);
                // A double click opens the configuration dialog for the selected row; with nothing
                // selected the value is null, so configCutJobSetting opens nothing and returns
                // false.
                cutJobSettingList.addMouseListener(new MouseAdapter() {
                        public void mouseClicked(MouseEvent e) {
                            if (e.getClickCount() == 2) {
                                configCutJobSetting(cutJobSettingList.getSelectedValue());
                            }
                        }
                    });
                // Every selection change re-evaluates the enabled buttons through valueChanged.
                cutJobSettingList.addListSelectionListener(this);

                // Setup buttons
                moveUpButton = createButton(ImageUtil.createImageIcon(
                            CutJobSettingManager.class, "images/up.png"),
                        CutJobSettingManager.getString("move_up"));
                // Disabled until there is a selection; updateSelectionButtons decides later.
                moveUpButton.setEnabled(false);

                moveDownButton = createButton(ImageUtil.createImageIcon(
                            CutJobSettingManager.class, "images/down.png"),
                        CutJobSettingManager.getString("move_down"));
                moveDownButton.setEnabled(false);

                addCutJobSettingButton = createButton(CutJobSettingManager.getString(
                            "add"),
                        CutJobSettingManager.getString("cutter_setting_add_tip"));

                removeCutJobSettingButton = createButton(CutJobSettingManager.getString(
                            "delete"),
                        CutJobSettingManager.getString(
                            "cutter_setting_delete_tip"));

                setDefaultCutJobSettingButton = createButton(CutJobSettingManager.getString(
                            "set_default"),
                        CutJobSettingManager.getString(
                            "cutter_setting_default_tip"));

                configCutJobSettingButton = createButton(CutJobSettingManager.getString(
                            "config"),
                        CutJobSettingManager.getString(
                            "cutter_setting_config_tip"));

                upperPanel = new JPanel();
                upperPanel.setOpaque(false);
                upperPanel.setBorder(BorderFactory.createEmptyBorder());
                upperPanel.setLayout(new StackedBorderLayout(5, 5));
                upperPanel.add(moveUpButton, "North");
                upperPanel.add(moveDownButton, "North");

                JPanel buttonPanel = new JPanel();
                buttonPanel.setOpaque(false);
                buttonPanel.setLayout(new BoxLayout(buttonPanel,
                        BoxLayout.X_AXIS));
                buttonPanel.add(addCutJobSettingButton);
                buttonPanel.add(Box.createHorizontalStrut(5));
                buttonPanel.add(removeCutJobSettingButton);
                buttonPanel.add(Box.createHorizontalStrut(5));
                buttonPanel.add(setDefaultCutJobSettingButton);
                buttonPanel.add(Box.createHorizontalStrut(5));
                buttonPanel.add(configCutJobSettingButton);

                JPanel contentPanel = new JPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new StackedBorderLayout(5, 5));
                contentPanel.add(scrollPane);
                contentPanel.add(buttonPanel, "South");

                add(contentPanel);
                constructed = true;
            }

            loadSettings();
            updateSelectionButtons();
        }

        public void loadSettings() {
            // The selected index is captured before the model is cleared and restored afterwards,
            // so a refresh keeps the same row selected; JList ignores an index past the new end,
            // leaving no selection.
            int index = cutJobSettingList.getSelectedIndex();
            listModel.clear();

            Iterator<ICutterSetting> iterSettings = owner.cutJobSettings.iterator();

            while (iterSettings.hasNext()) {
                // Each setting is wrapped so its row text can carry the default marker; the
                // wrappers are rebuilt on every refresh.
                listModel.addElement(new DefaultCutJobSetting(owner,
                        iterSettings.next()));
            }

            if (index != -1) {
                cutJobSettingList.setSelectedIndex(index);
            }
        }

        /**
         * Create a standard button.
         * 
         * @param text Button text.
         * @param toolTip Tool tip text.
         * @return JButton object.
         */
        private JButton createButton(String text, String toolTip) {
            JButton button = new JButton(text);
            // Buttons are not focusable, so clicking one does not take keyboard focus from the
            // list.
            button.setFocusable(false);
            button.setToolTipText(toolTip);
            button.setOpaque(false);
            // All buttons report to this panel's actionPerformed, which tells them apart by event
            // source.
            button.addActionListener(this);

            return button;
        }

        /**
         * Create an icon button.
         * 
         * @param icon Icon image.
         * @param toolTip Tool tip text.
         * @return JButton object.
         */
        private JButton createButton(ImageIcon icon, String toolTip) {
            JButton button = new JButton(icon);
            button.setFocusable(false);
            button.setToolTipText(toolTip);
            button.setOpaque(false);
            // Icon buttons show only the image: no border, no filled background and no margin.
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.setMargin(new Insets(0, 0, 0, 0));
            button.addActionListener(this);

            return button;
        }

        /**
         * Configure the named setting.
         * 
         * @param value String or ICutterSetting object specifying which setting to configure.
         * @return True if configuration accepted else false.
         */
        final boolean configCutJobSetting(Object value) {
            // The value decides the dialog mode. A String is looked up by name and opens in edit
            // mode with no cancel button. An ICutterSetting, including the DefaultCutJobSetting
            // wrappers held in the list, opens in add mode with cancel. Any other value, null
            // included, opens no dialog and gives false.
            CutJobSettingConfigDialog dialog = null;

            if (value instanceof String) {
                ICutterSetting setting = owner.getCutJobSetting((String) value);
                dialog = new CutJobSettingConfigDialog(owner, setting, this,
                        true);
            } else if (value instanceof ICutterSetting) {
                ICutterSetting setting = (ICutterSetting) value;
                dialog = new CutJobSettingConfigDialog(owner, setting, this,
                        false);
            }

            if (dialog != null) {
                // The dialog is built modal, so okClicked is read only after the user has closed
                // it.
                dialog.showDialog(true);

                if (dialog.okClicked()) {
                    // The setting was changed in place, so the OK path only has to persist and
                    // refresh.
                    owner.activeSave();

                    return true;
                } else {
                    // Reloading from the data file replaces the list with freshly read objects,
                    // dropping changes made to the in-memory settings since the last save.
                    owner.load();
                }
            }

            return false;
        }

        /**
         * Update buttons based on selected value.
         */
        private void updateSelectionButtons() {
            // Example: with three rows, selecting row 0 enables only move down, row 2 only move
            // up, and row 1 both; with a single row both stay off.
            if (owner.cutJobSettings.isEmpty() ||
                cutJobSettingList.isSelectionEmpty()) {
                configCutJobSettingButton.setEnabled(false);
                removeCutJobSettingButton.setEnabled(false);
                setDefaultCutJobSettingButton.setEnabled(false);
                addCutJobSettingButton.requestFocus();
                moveUpButton.setEnabled(false);
                moveDownButton.setEnabled(false);
            } else {
                configCutJobSettingButton.setEnabled(true);
                removeCutJobSettingButton.setEnabled(true);
                setDefaultCutJobSettingButton.setEnabled(true);

                final int size = cutJobSettingList.getModel().getSize();
                final int selectedIndex = cutJobSettingList.getSelectedIndex();
                moveUpButton.setEnabled((selectedIndex > 0) && (size > 1));
                moveDownButton.setEnabled((selectedIndex < (size - 1)) &&
                    (size > 1));
            }
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == addCutJobSettingButton) {
                // A fresh setting from the cutter is configured first. When its name passes,
                // validateName already adds it to the list, so addCutJobSetting then finds it
                // present and does nothing.
                ICutterSetting newSetting = owner.cutter.createCutJobSetting();

                if (configCutJobSetting(newSetting)) {
                    owner.addCutJobSetting(newSetting);
                }
            } else if (event.getSource() == setDefaultCutJobSettingButton) {
                Object selection = cutJobSettingList.getSelectedValue();

                // The list holds wrappers; setDefaultJobSetting accepts them because contains
                // matches a wrapper against its base, and the stored name is the base's name.
                if ((selection != null) &&
                    (selection instanceof ICutterSetting)) {
                    owner.setDefaultJobSetting((ICutterSetting) selection);
                }
            } else if (event.getSource() == configCutJobSettingButton) {
                Object selection = cutJobSettingList.getSelectedValue();

                if (selection != null) {
                    configCutJobSetting(selection);
                }
            } else if (event.getSource() == removeCutJobSettingButton) {
                // Several rows can be selected; the warning text key differs for one row and for
                // several, and nothing is removed unless the user confirms.
                Object[] selections = cutJobSettingList.getSelectedValues();

                if (selections.length > 0) {
                    String message;

                    if (selections.length == 1) {
                        message = CutJobSettingManager.getString(
                                "delete_cutter_setting_warning");
                    } else {
                        message = CutJobSettingManager.getString(
                                "delete_cutter_settings_warning");
                    }

                    ConfirmDialog dialog = new ConfirmDialog(true,
                            CutJobSettingManager.getString(
                                "delete_cutter_setting_title"), message, false);
                    dialog.showDialog(true);
                    if (dialog.yesPressed()) {
                        // List rows are wrappers, so the ICutterSetting branch applies; each
                        // removal saves and refreshes on its own, and may be queued to the active
                        // thread.
                        for (Object selection : selections) {
                            if (selection instanceof String) {
                                owner.removeCutJobSetting((String) selection);
                            } else if (selection instanceof ICutterSetting) {
                                owner.removeCutJobSetting((ICutterSetting) selection);
                            }
                        }
                    }
                }
            } else if (event.getSource().equals(moveUpButton)) {
                int selectedIndex = cutJobSettingList.getSelectedIndex();

                // Example: with [A, B, C] and C selected at index 2, the list becomes [A, C, B]
                // and the selection moves to index 1. The order change edits owner's list directly
                // rather than through a queued method.
                if (selectedIndex > 0) {
                    ICutterSetting move = owner.cutJobSettings.get(selectedIndex);

                    owner.cutJobSettings.remove(selectedIndex);
                    owner.cutJobSettings.add(selectedIndex - 1, move);

                    // Rebuilding first and then selecting the moved row replaces the old index
                    // that loadSettings restored.
                    updateProxy(null);
                    cutJobSettingList.setSelectedIndex(selectedIndex - 1);
                    owner.save();
                }
            } else if (event.getSource().equals(moveDownButton)) {
                int selectedIndex = cutJobSettingList.getSelectedIndex();

                // The bound uses the list model size, which mirrors owner.cutJobSettings, so the
                // last row cannot move down.
                if ((selectedIndex != -1) &&
                    (selectedIndex < (cutJobSettingList.getModel().getSize() -
                    1))) {
                    ICutterSetting move = owner.cutJobSettings.get(selectedIndex);

                    owner.cutJobSettings.remove(selectedIndex);
                    owner.cutJobSettings.add(selectedIndex + 1, move);

                    updateProxy(null);
                    cutJobSettingList.setSelectedIndex(selectedIndex + 1);
                    owner.save();
                }
            }
        }

        /**
         * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
         */
        @Override
        public void valueChanged(ListSelectionEvent event) {
            updateSelectionButtons();
        }
    }

    /**
     * Custom XStream converter.
     */
    class CutJobSettingManagerConverter implements Converter {
        /**
         * Save reference to owner.
         */
        CutJobSettingManager owner;

        /**
         * Constructor.
         * 
         * @param owner Instance of manager to convert.
         */
        CutJobSettingManagerConverter(CutJobSettingManager owner) {
            this.owner = owner;
        }

        /**
         * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object,
         *      com.thoughtworks.xstream.io.HierarchicalStreamWriter,
         *      com.thoughtworks.xstream.converters.MarshallingContext)
         */
        public void marshal(Object object, HierarchicalStreamWriter writer,
            MarshallingContext context) {
            // Writes one child node per setting, named after the setting's runtime class so
            // unmarshal can load that class again. A node for the default name follows, named
            // after the String class. XStream writes the manager's own root node, and unmarshal
            // reads that node's name as the class to create.
            CutJobSettingManager manager = (CutJobSettingManager) object;

            if (manager.cutJobSettings != null) {
                Iterator<ICutterSetting> iterSettings = manager.cutJobSettings.iterator();

                while (iterSettings.hasNext()) {
                    ICutterSetting setting = iterSettings.next();

                    writer.startNode(setting.getClass().getName());
                    context.convertAnother(setting);
                    writer.endNode();
                }
            }

            // When called from save, the marshalled object is owner itself, since each manager
            // registers a converter bound to itself.
            if (manager.defaultJobSetting != null) {
                writer.startNode(owner.defaultJobSetting.getClass().getName());
                context.convertAnother(owner.defaultJobSetting);
                writer.endNode();
            }
        }

        /**
         * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader,
         *      com.thoughtworks.xstream.converters.UnmarshallingContext)
         */
        public Object unmarshal(HierarchicalStreamReader reader,
            UnmarshallingContext context) {
            // Rebuilds a manager from the element tree: each child named after a setting class
            // becomes a setting, and a String child becomes the default name. A child that fails
            // to convert is logged and skipped, so one bad entry does not lose the rest.
            CutJobSettingManager temp = null;
            String defaultName = "";
            Collection<ICutterSetting> settings = new LinkedList<ICutterSetting>();

            try {
                // The no-argument constructor neither loads nor saves, so dataFile and cutter are
                // copied from owner to let temp persist itself.
                temp = (CutJobSettingManager) Class.forName(reader.getNodeName()).newInstance();
                temp.dataFile = owner.dataFile;
                temp.cutter = owner.cutter;

                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    try {

                    Class currentClass = Class.forName(reader.getNodeName());
                    // convertAnother builds the child as the class named by its node, with temp as
                    // the parent; each resulting setting gets initTransients before it is
                    // collected.
                    Object current = context.convertAnother(temp, currentClass);

                    if (current instanceof ICutterSetting) {
                        ICutterSetting setting = (ICutterSetting) current;

                        if (setting != null) {
                            setting.initTransients();
                            settings.add(setting);
                        }
                    } else if (current instanceof String) {
                        defaultName = (String) current;
                    }

                    } catch (Exception ex) {
                        ErrorLog.getInstance().logError(ex.getMessage());
                    }

                    // Every moveDown must be paired with a moveUp, even after a failure, to keep
                    // the reader in position for the next child.
                    reader.moveUp();
                }
            } catch (Exception ex) {
                ErrorLog.getInstance().logError(ex.getMessage());
            }

            // Settings are added through addCutJobSetting, which skips duplicates by equals and,
            // because temp shares owner's cutter and dataFile, refreshes temp's proxies and saves
            // to the data file after each one.
            Iterator<ICutterSetting> iterInstructions = settings.iterator();

            while (iterInstructions.hasNext()) {
                temp.addCutJobSetting(iterInstructions.next());
            }

            // Without a matching name, the fallback is the first of owner's current settings; if
            // that object is not in temp's list, setDefaultJobSetting falls back to temp's own
            // first setting.
            ICutterSetting defaultSetting = temp.getCutJobSetting(defaultName);

            if (defaultSetting == null) {
                Collection<ICutterSetting> activeSettings = owner.getCutJobSettings();

                if ((activeSettings != null) &&
                    (activeSettings.size() > 0)) {
                    defaultSetting = activeSettings.iterator().next();
                }
            }

            // This also refreshes temp's proxies and saves once more.
            temp.setDefaultJobSetting(defaultSetting);

            return temp;
        }

        /**
         * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
         */
        public boolean canConvert(Class type) {
            // Only the exact manager class is handled; subclasses are not converted by this
            // converter.
            return (type != null) && CutJobSettingManager.class.equals(type);
        }
    }

    /**
     * Delegate cutter settings so that the description shows whether the setting is the default.
     */
    class DefaultCutJobSetting implements ICutterSetting {
        /**
         * Base setting object.
         */
        ICutterSetting setting;

        /**
         * Reference to owning manager.
         */
        CutJobSettingManager owner;

        /**
         * Constructor.
         * 
         * @param setting The base setting that is encapsulated;
         */
        public DefaultCutJobSetting(CutJobSettingManager owner,
            ICutterSetting setting) {
            // Rows wrap settings so toString can add the default marker, while name, proxy and
            // transient calls pass straight through to the base.
            this.owner = owner;
            this.setting = setting;
        }

        /**
         * @see onyx.core.cutter.ICutterSetting#getName()
         */
        @Override
        public String getName() {
            return setting.getName();
        }

        /**
         * @see onyx.core.cutter.ICutterSetting#initTransients()
         */
        @Override
        public void initTransients() {
            setting.initTransients();
        }

        /**
         * @see onyx.core.cutter.ICutterSetting#setName(java.lang.String)
         */
        @Override
        public void setName(String name) {
            setting.setName(name);
        }

        /**
         * @see onyx.core.cutter.ICutterSetting#createProxy(onyx.framework.ui.UIProperty,
         *      onyx.framework.ui.UIType)
         */
        @Override
        public JComponent createProxy(UIProperty property, UIType type) {
            return setting.createProxy(property, type);
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object object) {
            // Delegates to the base: wrapper.equals(base) is true whenever base.equals(base) is,
            // which lets contains and remove on owner's list find the base from a wrapper.
            return setting.equals(object);
        }

        /**
         * Get the base setting.
         * 
         * @return ICutterSetting object.
         */
        public ICutterSetting getBase() {
            return setting;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // May pick and save a fallback default, so rendering a row can write the data file.
            // Example: if the setting Fine is the default, the text is Fine followed by the
            // localized default word in brackets.
            ICutterSetting defaultSetting = owner.getDefaultCutJobSetting();
            String append = "";

            if ((defaultSetting != null) && defaultSetting.equals(setting)) {
                append = " [" + getString("default") + "]";
            }

            return setting.toString() + append;
        }
    }

    static String getString(String keyword) {
        // All text lookups in this file go through CutProvider.getString.
        return CutProvider.getString(keyword);
    }

    /**
     * Cutter settings configuration dialog.
     */
    class CutJobSettingConfigDialog extends BasicDialog implements
        BasicDialog.DialogListener {
        /**
         * The setting being edited; the dialog shows its CONFIGURATION_UI proxy and does not copy
         * it.
         */
        private ICutterSetting cutJobSetting;
        private boolean okClicked = false;
        /**
         * Records whether this setting was the default when the dialog opened, so validateName can
         * move the default name along after a rename.
         */
        private boolean wasDefault = false;

        CutJobSettingManager owner;

        public CutJobSettingConfigDialog(CutJobSettingManager owner,
            ICutterSetting cutJobSetting, Component parent, boolean editSetting) {
            super(parent, true);
            this.owner = owner;
            this.cutJobSetting = cutJobSetting;
            // Compared by equals with the setting owner currently names as default; for a wrapper
            // this compares its base.
            this.wasDefault = cutJobSetting.equals(owner.getCutJobSetting(owner.defaultJobSetting));

            // Setup the dialog
            if (editSetting) {
                setTitle(CutJobSettingManager.getString("edit_cutter_setting"));
            } else {
                setTitle(CutJobSettingManager.getString("add_cutter_setting"));
            }

            setPosition(WindowPosition.CENTERWINDOW);
            setDisposeOnAction(false);
            setAcceptVisible(true);
            setAcceptText(CutJobSettingManager.getString("ok"));
            setDefaultButton(0);
            setButtonPanelColor(Customizer.getInstance().getColor(
                    "desktop_color"));

            // Only add mode offers cancel; edit mode has just the OK button.
            if (!editSetting) {
                setCancelVisible(true);
                setCancelText(CutJobSettingManager.getString("cancel"));
            }

            // Make the dialog its own listener
            setListener(this);

            // Construct the content panel
            JComponent content;
            JPanel contentPanel;

            // Add the setting to a panel
            content = this.cutJobSetting.createProxy(
                    ICutterSetting.CONFIGURATION_UI, UIType.UI_NORMAL);
            contentPanel = new JPanel();
            contentPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                    BorderFactory.createEmptyBorder(10, 10, 10, 10)));
            contentPanel.setOpaque(false);
            contentPanel.add(content);
            setView(contentPanel);

            // Adjust dialog size
            Dimension size = contentPanel.getPreferredSize();

            // Narrow content is widened to 300 pixels, with 75 added to its height; e.g. a 250 by
            // 200 panel gives a 300 by 275 dialog. Wider content gets no size set here.
            if (size.width < 300) {
                setSize(new Dimension(300, size.height + 75));
            }
        }

        /**
         * Determine if the ok button was clicked to close the dialog.
         * 
         * @return True if ok was clicked else false.
         */
        public boolean okClicked() {
            return okClicked;
        }

        /**
         * Validate the name of the setting.
         */
        private void validateName() {
            // An empty name shows a message and returns without disposing, so the dialog stays
            // open for correction.
            final String name = cutJobSetting.getName();

            if (name.length() == 0) {
                final String shortDescription = CutJobSettingManager.getString(
                        "invalid_name");
                final String exampleText = "";
                new MessageDialog(shortDescription, exampleText,
                    0).showDialog(true);

                return;
            }

            // Uniqueness is checked case-insensitively against the cutter's settings: renaming to
            // fast while another setting is named Fast is refused, while a match on this same
            // setting is allowed through equals.
            Iterator<ICutterSetting> iterCutJobSetting = owner.cutter.getCutJobSettings()
                                                                  .iterator();

            while (iterCutJobSetting.hasNext()) {
                ICutterSetting current = iterCutJobSetting.next();

                if (current.getName().compareToIgnoreCase(name) == 0) {
                    if (!cutJobSetting.equals(current)) {
                        new MessageDialog(CutJobSettingManager.getString(
                                "unique_name_error"), "",
                            0, true).setVisible(true);

                        return;
                    }
                }
            }

            // Keeps the default pointing at this setting after a rename, since the default is
            // stored by name.
            if (wasDefault) {
                owner.defaultJobSetting = name;
            }

            // Add the setting if the name is legitimate
            if (!owner.cutJobSettings.contains(cutJobSetting)) {
                owner.cutJobSettings.add(cutJobSetting);
            }

            owner.activeSave();
            dispose();
        }

        /**
         * @see BasicDialog.DialogListener#accept()
         */
        public void accept() {
            // okClicked is set before validation; the dialog only closes once validateName accepts
            // the name.
            okClicked = true;
            validateName();
        }

        /**
         * @see BasicDialog.DialogListener#cancel()
         */
        public void cancel() {
            // Cancel closes without saving; configCutJobSetting then reloads from the file.
            okClicked = false;
            dispose();
        }

        /**
         * @see BasicDialog.DialogListener#help()
         */
        public void help() {
        }
    }
}
