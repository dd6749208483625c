/*
 * Provides the Jobs settings tab of the admin window, where the archive option for finished jobs
 * (leave, recycle or delete) is chosen and the user hot folder list is edited. The constructor
 * calls load, which reads both settings from OnyxApp properties into jobRecycleOption and
 * userHotFolders, and only then builds the radio group and a JTable whose HotFolderModel reads and
 * writes that same list. Button clicks in actionPerformed change the list and set
 * hotFolderChanged. save writes both settings back, reports through TabState whether they changed,
 * and publishes a CutServerSettingsChangedMessage when the hot folders were touched.
 */
package onyx.cutserver.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.cutserver.CutterFileListManager;
import onyx.cutserver.messages.CutServerSettingsChangedMessage;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("cutserver/admin")
public class JobsTab implements ActionListener, AdminTab {
    private JPanel mainPanel;

    //hot folders
    private JTable hotFolderTable;
    private JButton hotFolderAddButton;
    JButton hotFolderEditButton;
    JButton hotFolderRemoveButton;

    /**
     * Shared with HotFolderModel: each element is one table row in the same order, and save
     * serializes the list in that order.
     */
    ArrayList<UserHotFolder> userHotFolders;
    /**
     * Set to true by table cell edits and by add, edit and remove, and read by save to decide
     * whether to publish the settings-changed message.
     */
    boolean hotFolderChanged = false;

    //archive option
    private JRadioButton deleteJobRadio;
    private JRadioButton recycleJobRadio;
    private JRadioButton leaveJobRadio;

    //0-leave, 1-recycle, 2-delete
    private int jobRecycleOption;

    /**
     * load must run before the UI is built, because the radio selection below and the table model
     * both read the fields it fills.
     */
    public JobsTab() {

        load();

        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(5, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //create the archive option panel
        final JPanel archivePanel = new JPanel();
        archivePanel.setLayout(new BoxLayout(archivePanel, BoxLayout.Y_AXIS));
        archivePanel.setBorder(BorderFactory.createTitledBorder(getString("archive_options")));
        leaveJobRadio = new JRadioButton(getString("leave_job"));
        leaveJobRadio.setFocusable(false);
        // The three checks select exactly one radio for a stored value of 0, 1 or 2; any other
        // value leaves all three unselected.
        if (jobRecycleOption == 0)
            leaveJobRadio.setSelected(true);
        recycleJobRadio = new JRadioButton(getString("recycle_job"));
        recycleJobRadio.setFocusable(false);
        if (jobRecycleOption == 1)
            recycleJobRadio.setSelected(true);
        deleteJobRadio = new JRadioButton(getString("delete_job"));
        deleteJobRadio.setFocusable(false);
        if (jobRecycleOption == 2)
            deleteJobRadio.setSelected(true);
        final ButtonGroup group = new ButtonGroup();
        group.add(leaveJobRadio);
        group.add(recycleJobRadio);
        group.add(deleteJobRadio);
        archivePanel.add(leaveJobRadio);
        archivePanel.add(Box.createVerticalStrut(5));
        archivePanel.add(recycleJobRadio);
        archivePanel.add(Box.createVerticalStrut(5));
        archivePanel.add(deleteJobRadio);


        final JPanel hotFolderPanel = new JPanel();
        hotFolderPanel.setLayout(new BorderLayout(0, 5));
        hotFolderPanel.setBorder(BorderFactory.createTitledBorder(getString("hot_folders")));
        // Setting all four sizes to 450x250 keeps the panel at that size whatever the layout
        // offers it.
        Dimension preferredSize = new Dimension(450, 250);
        hotFolderPanel.setPreferredSize(preferredSize);
        hotFolderPanel.setSize(preferredSize);
        hotFolderPanel.setMaximumSize(preferredSize);
        hotFolderPanel.setMinimumSize(preferredSize);
        hotFolderAddButton = new JButton(getString("add"));
        hotFolderAddButton.addActionListener(this);
        hotFolderEditButton = new JButton(getString("edit"));
        hotFolderEditButton.setEnabled(false);
        hotFolderEditButton.addActionListener(this);
        hotFolderRemoveButton = new JButton(getString("remove"));
        hotFolderRemoveButton.setEnabled(false);
        hotFolderRemoveButton.addActionListener(this);
        final JPanel hotFolderButtonPanel = new JPanel();
        hotFolderButtonPanel.setLayout(new BoxLayout(hotFolderButtonPanel, BoxLayout.X_AXIS));
        hotFolderButtonPanel.add(Box.createHorizontalGlue());
        hotFolderButtonPanel.add(hotFolderAddButton);
        hotFolderButtonPanel.add(Box.createHorizontalStrut(5));
        hotFolderButtonPanel.add(hotFolderEditButton);
        hotFolderButtonPanel.add(Box.createHorizontalStrut(5));
        hotFolderButtonPanel.add(hotFolderRemoveButton);
        hotFolderButtonPanel.add(Box.createHorizontalGlue());

        hotFolderTable = new JTable(new HotFolderModel(this));
        hotFolderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        hotFolderTable.getTableHeader().setVisible(true);
        hotFolderTable.setDragEnabled(false);
        hotFolderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        hotFolderTable.getTableHeader().setVisible(true);
        hotFolderTable.getTableHeader().setReorderingAllowed(false);
        // The enabled column starts at 100 pixels and can grow to at most 150; with
        // AUTO_RESIZE_LAST_COLUMN set below, the path column takes the rest of the width.
        hotFolderTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        hotFolderTable.getColumnModel().getColumn(0).setMaxWidth(150);
        hotFolderTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // The font_size property is read only when use_default_font_size is present and not
        // "true"; rows then grow only for sizes above 12, e.g. 16 gives a row height of 20.
        int fontSize = 0;
        String pref = OnyxApp.getProperty("use_default_font_size");
        if (pref != null && !Boolean.valueOf(pref)) {
            pref = OnyxApp.getProperty("font_size");
            if(pref != null)
                fontSize = new Integer(pref);
        }
        if (fontSize > 12) {
            hotFolderTable.setRowHeight(fontSize + 4);
        }
        // edit and remove are only available while a hot folder is selected
        hotFolderTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                boolean rowSelected = !((ListSelectionModel) e.getSource()).isSelectionEmpty();
                hotFolderEditButton.setEnabled(rowSelected);
                hotFolderRemoveButton.setEnabled(rowSelected);
            }
        });
        // No horizontal scroll bar is needed because the last column absorbs the viewport width.
        final JScrollPane scrollPane = new JScrollPane(hotFolderTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getViewport().setBackground(Customizer.getInstance().getColor("standard_color"));

        hotFolderPanel.add(scrollPane, BorderLayout.CENTER);
        hotFolderPanel.add(hotFolderButtonPanel, BorderLayout.SOUTH);

        mainPanel.add(archivePanel, BorderLayout.NORTH);
        mainPanel.add(hotFolderPanel, BorderLayout.CENTER);
    }

    /**
     * Looks the key up against the runtime class of this tab, so the resources resolve for
     * JobsTab.
     */
    final String getString(String s) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), s);
    }

    public String getName() {
        return getString("jobs");
    }

    public ImageIcon getImageIcon() {
        return ImageUtil.createImageIcon(this.getClass(), "images/Jobs.png");
    }

    public JComponent getUI() {
        return mainPanel;
    }

    /**
     * Stopping the active cell editor first pushes a half-typed value into the model through
     * setValueAt, so it is included in what is saved.
     */
    public TabState save() {
        boolean settingsChanged = false;

        // stop any editing
        if (hotFolderTable.isEditing())
            hotFolderTable.getCellEditor(hotFolderTable.getEditingRow(), hotFolderTable.getEditingColumn()).stopCellEditing();

        //save hot folders
        String curHotFolderString = OnyxApp.getProperty("user_hotfolders");
        // Format is path;enabled pairs joined by ';', e.g. two folders give
        // "C:\a;true;C:\b;false"; a separator precedes each entry except the one found at index 0,
        // and an empty list stores "".
        String hotFolderString = "";
        if (userHotFolders.size() > 0) {
            for (UserHotFolder hotFolder : userHotFolders) {
                if (userHotFolders.indexOf(hotFolder) != 0)
                    hotFolderString += ";";
                hotFolderString += hotFolder.path;
                hotFolderString += ";";
                hotFolderString += hotFolder.enabled;
            }
        }
        OnyxApp.setProperty("user_hotfolders", hotFolderString);
        // Only counts as a change when a previous value existed; if the property was absent, a
        // newly saved list does not mark settingsChanged.
        if (curHotFolderString != null && !curHotFolderString.equals(hotFolderString))
            settingsChanged = true;

        //save archive (recycle) option
        if (recycleJobRadio.isSelected() && jobRecycleOption != 1) {
            settingsChanged = true;
            jobRecycleOption = 1;
        } else if (deleteJobRadio.isSelected() && jobRecycleOption != 2) {
            settingsChanged = true;
            jobRecycleOption = 2;
        } else if (leaveJobRadio.isSelected() && jobRecycleOption != 0) {
            settingsChanged = true;
            jobRecycleOption = 0;
        }
        // Stored as "0", "1" or "2", the same text load parses back.
        OnyxApp.setProperty("recycle", Integer.toString(jobRecycleOption));

        // announce that the hot folders have changed
        if (hotFolderChanged)
            Messenger.publish(this, new CutServerSettingsChangedMessage(1));

        return new TabState(settingsChanged, false);
    }

    /**
     * Rebuilds the hot folder list from scratch by reading tokens two at a time, path then flag;
     * Boolean.valueOf gives true only for "true" in any case, so anything else loads as disabled.
     * The recycle option defaults to 0 when absent.
     */
    public void load() {
        //get user hot folders
        userHotFolders = new ArrayList<>();
        String userHotFolderString = OnyxApp.getProperty("user_hotfolders");
        if (userHotFolderString != null) {
            StringTokenizer st = new StringTokenizer(userHotFolderString, ";");
            while (st.hasMoreElements()) {
                String path = st.nextToken();
                Boolean enabled = Boolean.valueOf(st.nextToken());
                final UserHotFolder userHotFolder = new UserHotFolder(path, enabled);
                userHotFolders.add(userHotFolder);
            }
        }

        //default is to leave job
        jobRecycleOption = Integer.parseInt(OnyxApp.getProperty("recycle", "0"));
    }

    /**
     * Only the archive radios are reset, to the option last loaded or saved; the hot folder list
     * is left as it is.
     */
    public void revert() {
        switch (jobRecycleOption) {
            case 0:
                leaveJobRadio.setSelected(true);
                break;
            case 1:
                recycleJobRadio.setSelected(true);
                break;
            case 2:
                deleteJobRadio.setSelected(true);
                break;
        }
    }

    public void reload() {

    }

    /**
     * Dispatches on which of the three hot folder buttons fired; each change marks
     * hotFolderChanged and fires a whole-table event so the table re-reads the row count.
     */
    public void actionPerformed(ActionEvent event) {
        // Add a hot folder
        if (event.getSource() == hotFolderAddButton) {
            String newHotFolder = getHotFolderPath();
            if (newHotFolder != null) {
                // A folder the cutter file list manager already monitors is refused with a dialog
                // before the duplicate check runs.
                if (CutterFileListManager.cfiManager.isMonitoringFolder(new File(newHotFolder))) {
                    new MessageDialog(getString("already_monitored"), "", MessageDialog.INFORMATION_MESSAGE).showDialog(true);
                    return;
                }
                // Only add unique hot folders
                boolean uniq = true;
                // Paths are compared ignoring case, so "C:\Jobs" and "c:\jobs" count as the same
                // folder and the second one is silently ignored.
                for (UserHotFolder folder : userHotFolders) {
                    if (folder.path.compareToIgnoreCase(newHotFolder) == 0) {
                        uniq = false;
                        break;
                    }
                }
                if (uniq) {
                    hotFolderChanged = true;
                    // Add the hot folder
                    userHotFolders.add(new UserHotFolder(newHotFolder, true));
                    hotFolderTable.tableChanged(new TableModelEvent(hotFolderTable.getModel()));
                }
            }
        } else if (event.getSource() == hotFolderEditButton) {
            // Edit a hot folder
            final UserHotFolder userHotFolder = userHotFolders.get(hotFolderTable.getSelectedRow());

            // The edit button is enabled only while a row is selected, which supplies the index
            // used above. The duplicate check also covers the row being edited, so choosing its
            // current path again changes nothing.
            String newPath = getHotFolderPath();
            if (newPath != null) {
                // Only add unique hot folders
                boolean uniq = true;
                for (UserHotFolder folder : userHotFolders) {
                    if (folder.path.compareToIgnoreCase(newPath) == 0) {
                        uniq = false;
                        break;
                    }
                }
                if (uniq) {
                    hotFolderChanged = true;
                    userHotFolder.path = newPath;
                    hotFolderTable.tableChanged(new TableModelEvent(hotFolderTable.getModel()));
                }
            }
        } else if (event.getSource() == hotFolderRemoveButton) {
            // Remove a hot folder
            final UserHotFolder userHotFolder = userHotFolders.get(hotFolderTable.getSelectedRow());
            // Only an explicit Yes removes the folder; No or closing the dialog leaves the list
            // untouched.
            final int retVal = JOptionPane.showConfirmDialog(OnyxApp.getOwningFrame(), getString("remove_hot_folder_message"), null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (retVal == JOptionPane.YES_OPTION) {
                hotFolderChanged = true;
                userHotFolders.remove(userHotFolder);
                hotFolderTable.tableChanged(new TableModelEvent(hotFolderTable.getModel()));
            }

        }
    }

    /**
     * Opens a directories-only chooser starting at the user's home directory and returns the
     * chosen folder's absolute path, or null when the dialog is cancelled.
     */
    private static String getHotFolderPath() {
        final OnyxFileChooser onyxFileChooser = new OnyxFileChooser(OnyxApp.getOwningFrame(), System.getProperty("user.home"));
        onyxFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        boolean selectedAPath = onyxFileChooser.showOpenDialog();
        if (selectedAPath) {
            return onyxFileChooser.getSelectedFile().getAbsolutePath();
        } else return null;
    }

    public void updateUnitsAndPrecision(boolean metric, int precision) {

    }
}
