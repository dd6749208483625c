/*
 * Panel that shows one cutter's cut files as a sortable table with a title bar and a configure
 * button, and turns clicks into job selection, deletion, archiving and cutter configuration. The
 * UI is built lazily on the first updateProxy call; later calls refresh the table, size the
 * viewport and re-select rows whose paths the list manager reports as current jobs. Column
 * visibility lives in the CutFileModel, while the column layout is written to an application
 * property on each column add, remove or real move and read back when the UI is built. Left-clicks
 * replace the job's cut documents and publish CutFileSelectedMessage; the configure button pauses
 * AutoCut and the RollServer around the cutter configuration call.
 */
package onyx.cutserver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import onyx.core.cutfile.xml.CutFileInfo;
import onyx.core.cutter.CutProvider;
import onyx.cutserver.messages.CutFileSelectedMessage;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.XMLUtil;

class CutterFileList$ListProxy extends ToolShadowPanel implements
        ActionListener, MouseListener, PopupMenuListener,
        TableColumnModelListener, IVisualProxy {
    /**
     * Model column numbers in the same order as the model's column names, used when reading the
     * saved layout.
     */
    private final static int NAME_COLUMN = 0;
    private final static int FILE_COLUMN = 1;
    private final static int SIZE_COLUMN = 2;
    private final static int MEDIA_COLUMN = 3;
    private final static int DATE_COLUMN = 4;

    JPopupMenu menu;
    JMenuItem deleteMenuItem;
    JMenuItem archiveMenuItem;
    private JPopupMenu headerMenu;
    private JCheckBoxMenuItem nameMenuItem;
    private JCheckBoxMenuItem fileMenuItem;
    private JCheckBoxMenuItem sizeMenuItem;
    private JCheckBoxMenuItem mediaMenuItem;
    private JCheckBoxMenuItem dateMenuItem;
    private JButton configureButton;
    /**
     * Set once initializeUI has run; until then the model, table and menus are null.
     */
    private boolean constructed = false;
    private CutterFileList$ListProxy$CutFileModel cutFileModel;
    /**
     * Also read by the drag table, which converts its rows through this table's sorter.
     */
    CutterFileList$CutterTable fileTable;
    /**
     * Most rows the viewport's preferred height is sized for; more files scroll.
     */
    private int maxRows = 8;
    JLabel folderLabel;
    final CutterFileList cutterFileList;

    /**
     * Only the border is set here; the table and menus are created on the first updateProxy call.
     */
    public CutterFileList$ListProxy(CutterFileList cutterFileList) {
        super(3);
        this.cutterFileList = cutterFileList;
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }

    /**
     * Get the displayable component for this proxy.
     * 
     * @return JComponent The component representing this proxy
     */
    public JComponent getComponent() {
        return this;
    }

    /**
     * Update the proxy for the given message.
     * 
     * @param message
     *            the update message, may be null
     */
    public synchronized void updateProxy(Object message) {
        // A settings-changed message just redraws cell values, which re-read units and precision
        // on each call, and skips the resizing and re-selection below.
        if (message != null
                && message
                        .equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED)) {
            cutFileModel.fireTableDataChanged();
            return;
        }
        // The method is synchronized, so two callers cannot both build the UI.
        if (!constructed) {
            initializeUI();
            constructed = true;
        }
        cutFileModel.fireTableDataChanged();

        // Update the viewable area of the table
        int numFiles = Math.min(maxRows, cutterFileList.fileList.size());
        // Height is min(maxRows, files) rows: 3 files at 16px give 48px, and 20 files cap at 8
        // rows, 128px; the width is nominal because horizontal scrolling is off.
        Dimension preferredSize = new Dimension(10, numFiles
                * fileTable.getRowHeight());
        fileTable.setPreferredScrollableViewportSize(preferredSize);
        fileTable.updateUI();
        updateUI();
        // If there aren't any files in the file list, clear selection.
        ArrayList<String> jobNames = cutterFileList.listManager.getCutFiles();
        // jobNames are file paths, compared below with each entry's filePath.
        if (jobNames == null || jobNames.size() == 0) {
            fileTable.clearSelection();
        }
        // Select the files in the list (hotfolder).
        if (jobNames != null) {
            // Make sure we only use the active job for the cutter selected in
            // the dialog.
            if (cutterFileList.listManager.getCutter() != cutterFileList.cutter) {
                // Selection only mirrors jobs that belong to this cutter; another cutter's jobs
                // clear it.
                fileTable.clearSelection();
                return;
            }
            int index = -1;
            // Each entry whose path is a current job is added to the selection without clearing
            // earlier selections, with model indexes mapped to view indexes because the row sorter
            // can reorder rows; index stays -1 when nothing matched, which clears the selection.
            for (Iterator<CutFileInfo> ifi = cutterFileList.fileList.iterator(); ifi.hasNext();) {
                CutFileInfo info = ifi.next();
                if (jobNames.contains(info.filePath)) {
                    index = cutterFileList.fileList.indexOf(info);
                    int viewIndex = fileTable.convertRowIndexToView(index);
                    fileTable.addRowSelectionInterval(viewIndex, viewIndex);
                }
            }
            if (index == -1) {
                fileTable.clearSelection();
            }
        }
    }

    /**
     * Builds every component once. Column visibility must be set before the structure change that
     * creates the columns, the saved order is reapplied after it, and the column listener is added
     * last.
     */
    private void initializeUI() {
        this.setOpaque(false);
        this.setLayout(new StackedBorderLayout());
        this.setAlignmentX(0.0F);

        // Create a popup menu
        menu = new JPopupMenu();
        menu.addPopupMenuListener(this);

        deleteMenuItem = new JMenuItem(CutterFileList.getString("delete"));
        deleteMenuItem.addActionListener(this);

        archiveMenuItem = new JMenuItem(CutterFileList.getString("archive"));
        archiveMenuItem.addActionListener(this);

        menu.add(deleteMenuItem);
        menu.add(archiveMenuItem);

        folderLabel = new JLabel(cutterFileList.cutter.getDescription());
        Font fnt = folderLabel.getFont();
        // Adds Font.BOLD's value to the current style at the same size.
        Font newFont = fnt.deriveFont(fnt.getStyle() + 1 /* Font.BOLD */, fnt
                .getSize());
        folderLabel.setFont(newFont);
        folderLabel.setForeground(Color.WHITE);
        folderLabel.setAlignmentX(0.0F);

        // Get all our images and cursors.
        ImageIcon configCutterImg = ImageUtil.createImageIcon(this.getClass(), "images/configureCutter.png");
        ImageIcon configCutterGlowImg = ImageUtil.createImageIcon(this
                .getClass(), "images/configureCutterPressed.png");

        // Create the configure cutter button.
        configureButton = createButton(null, configCutterImg,
                configCutterGlowImg, CutterFileList.getString("configure_cutter"));
        configureButton.setOpaque(false);
        configureButton.setBorderPainted(false);
        configureButton.setContentAreaFilled(false);

        // The delete cutter icons are loaded, but no delete button is shown.
        ImageUtil.createImageIcon(this.getClass(), "images/deleteCutter.png");
        ImageUtil.createImageIcon(this.getClass(), "images/deleteCutterPressed.png");

        // Create a panel for the tool bar and finish off the tool bar.
        JPanel toolBar = new JPanel();
        toolBar.setLayout(new StackedBorderLayout(1, 1));
        toolBar.setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 3));
        toolBar.setOpaque(false);
        toolBar.add(folderLabel, "West");
        toolBar.add(configureButton, "East");

        cutFileModel = new CutterFileList$ListProxy$CutFileModel(this);
        fileTable = new CutterFileList$CutterTable(cutterFileList, cutFileModel);
        fileTable.setShadePolicy(OnyxTable.ShadePolicy.EVEN_ROWS);
        // With the auto row sorter, view rows differ from fileList indexes, so each row lookup
        // below converts with convertRowIndexToModel.
        fileTable.setAutoCreateRowSorter(true);
        fileTable
                .setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fileTable.setOpaque(false);
        fileTable.setRowSelectionAllowed(true);
        fileTable.setShowHorizontalLines(false);
        fileTable.setShowVerticalLines(false);
        fileTable.getTableHeader().setReorderingAllowed(true);

        headerMenu = new JPopupMenu();

        // Header menu items; each one toggles a single model column through actionPerformed.
        nameMenuItem = new JCheckBoxMenuItem(CutterFileList.getString("name"));
        nameMenuItem.addActionListener(this);

        fileMenuItem = new JCheckBoxMenuItem(CutterFileList.getString("file"));
        // for now the file column must always be on. Putting this back to
        // enabled would make it hard to work with multiple job selection.
        fileMenuItem.setEnabled(false);
        fileMenuItem.addActionListener(this);

        sizeMenuItem = new JCheckBoxMenuItem(CutterFileList.getString("size"));
        sizeMenuItem.addActionListener(this);

        mediaMenuItem = new JCheckBoxMenuItem(CutterFileList.getString("media"));
        mediaMenuItem.addActionListener(this);

        dateMenuItem = new JCheckBoxMenuItem(CutterFileList.getString("date"));
        dateMenuItem.addActionListener(this);

        headerMenu.add(nameMenuItem);
        headerMenu.add(fileMenuItem);
        headerMenu.add(sizeMenuItem);
        headerMenu.add(mediaMenuItem);
        headerMenu.add(dateMenuItem);

        // Same key persistData writes: the sanitized cutter description plus " table".
        String cols = OnyxApp.getProperty(XMLUtil
                .sanitizeXMLString(cutterFileList.cutter.getDescription()
                        + " table"));

        // Model indexes of the restored columns in their saved left-to-right order, kept so the
        // order can be reapplied after the structure change.
        ArrayList<Integer> order = new ArrayList<Integer>();
        if (cols != null) {
            // Everything starts hidden; only columns listed in the saved value become visible.
            cutFileModel.setColumnVisible(0, false);
            cutFileModel.setColumnVisible(1, false);
            cutFileModel.setColumnVisible(2, false);
            cutFileModel.setColumnVisible(3, false);
            cutFileModel.setColumnVisible(4, false);

            StringTokenizer tok = new StringTokenizer(cols, ";");

            boolean fileSet = false;
            int visible_count = 0;
            int index = 0;

            if (tok.hasMoreElements()) {
                String temp = tok.nextToken();

                // The first token is the count of saved columns, for example "3;0;1;4;;" lists
                // three; a non-numeric count restores nothing, so only the file column is shown.
                if (isNumber(temp)) {
                    visible_count = Integer.valueOf(temp).intValue();
                }

                for (int i = 0; i < visible_count && tok.hasMoreElements(); i++) {
                    // A non-numeric token throws NumberFormatException; numbers outside 0 to 4
                    // match no branch and are skipped without taking a slot.
                    int realNum = Integer.valueOf(tok.nextToken()).intValue();

                    if (realNum == NAME_COLUMN) {
                        cutFileModel.setColumnVisible(realNum, true);
                        TableColumnModel model = fileTable.getColumnModel();
                        // Finds where the column with this model index sits now and moves it into
                        // the next slot, so the saved columns line up left to right.
                        int tPos = fileTable.convertColumnIndexToView(realNum);
                        model.moveColumn(tPos, index++);
                    } else if (realNum == FILE_COLUMN) {
                        cutFileModel.setColumnVisible(realNum, true);
                        TableColumnModel model = fileTable.getColumnModel();
                        int tPos = fileTable.convertColumnIndexToView(realNum);
                        model.moveColumn(tPos, index++);
                        fileSet = true;
                    } else if (realNum == SIZE_COLUMN) {
                        cutFileModel.setColumnVisible(realNum, true);
                        TableColumnModel model = fileTable.getColumnModel();
                        int tPos = fileTable.convertColumnIndexToView(realNum);
                        model.moveColumn(tPos, index++);
                    } else if (realNum == MEDIA_COLUMN) {
                        cutFileModel.setColumnVisible(realNum, true);
                        TableColumnModel model = fileTable.getColumnModel();
                        int tPos = fileTable.convertColumnIndexToView(realNum);
                        model.moveColumn(tPos, index++);
                    } else if (realNum == DATE_COLUMN) {
                        cutFileModel.setColumnVisible(realNum, true);
                        TableColumnModel model = fileTable.getColumnModel();
                        int tPos = fileTable.convertColumnIndexToView(realNum);
                        model.moveColumn(tPos, index++);
                    }
                }
                for (int i = 0; i < index; i++) {
                    // Read after all moves, so slot i holds the ith saved column.
                    order.add(fileTable.getColumnModel().getColumn(i).getModelIndex());
                }

            }

            // Whatever the saved value, the file column ends up visible, matching its disabled
            // menu item.
            if (!fileSet) {
                cutFileModel.setColumnVisible(FILE_COLUMN, true);
            }
        } else {
            // With no saved layout, all five columns are shown in model order.
            cutFileModel.setColumnVisible(NAME_COLUMN, true);
            cutFileModel.setColumnVisible(FILE_COLUMN, true);
            cutFileModel.setColumnVisible(SIZE_COLUMN, true);
            cutFileModel.setColumnVisible(MEDIA_COLUMN, true);
            cutFileModel.setColumnVisible(DATE_COLUMN, true);
        }

        // Makes the table recreate its columns from the model's visible count and names, which
        // resets any column order.
        cutFileModel.fireTableStructureChanged();

        // The rebuild creates columns in model order, so the saved order is applied again.
        for (int i = 0; i < order.size(); i++) {
            TableColumnModel model = fileTable.getColumnModel();
            model.moveColumn(fileTable.convertColumnIndexToView(order.get(i)), i);
        }

        // Added after the restore so the moves and rebuild above do not write the property; later
        // adds, removes and moves do.
        fileTable.getColumnModel().addColumnModelListener(this);
        fileTable.getTableHeader().addMouseListener(this);

        // Now set the font size if the user set a preference.
        int fontSize = 0;
        String doubleFontSize = OnyxApp.getProperty("use_default_font_size");
        // The font size is used only when use_default_font_size is present and false; row height
        // becomes size plus 4 when above 12, for example 16 gives 20.
        if ((doubleFontSize != null) && !Boolean.valueOf(doubleFontSize)) {
            String temp = OnyxApp.getProperty("font_size");
            if (temp != null) {
                fontSize = Integer.valueOf(temp);
            }
        }

        if (fontSize > 12) {
            fileTable.setRowHeight(fontSize + 4);
        }

        // Add the mouse event listener.
        fileTable.addMouseListener(new MouseAdapter()
        {
            // A right-press on an unselected row selects just that row so the popup acts on it;
            // inside an existing selection the selection is kept.
            public void mousePressed(MouseEvent e)
            {
                int row;
                if ((row = fileTable.rowAtPoint(e.getPoint())) >= 0) {
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        if (!fileTable.isRowSelected(row)) {
                            fileTable.getSelectionModel().setSelectionInterval(
                                    row, row);
                        }
                    }
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                int row;
                if ((row = fileTable.rowAtPoint(e.getPoint())) >= 0) {
                    // Left release builds the job's cut documents. Ctrl toggles the clicked path
                    // in the list returned by getCutFiles and uses every path in it, Shift uses
                    // every selected row after the table has applied the range, and a plain click
                    // uses only the clicked file.
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        ArrayList<String> currentJobs = cutterFileList.listManager.getCutFiles();
                        ArrayList<CutDocument> jobs = new ArrayList<CutDocument>();
                        row = fileTable.convertRowIndexToModel(row);
                        CutFileInfo info = cutterFileList.fileList
                                .get(row);
                        CutDocument cutDocument = new CutDocument(info.file, cutterFileList.cutter);
                        if (info != null) {
                            if (e.isControlDown()) {
                                if (currentJobs.contains(info.filePath)) {
                                    currentJobs.remove(info.filePath);
                                } else {
                                    currentJobs.add(info.filePath);
                                }
                                for (Iterator<String> jsi = currentJobs.iterator(); jsi
                                        .hasNext();) {
                                    String path = jsi.next();
                                    File file = new File(path);

                                    jobs.add(new CutDocument(file, cutterFileList.cutter));

                                }
                            } else if (e.isShiftDown()) {
                                int selectedRows[] = fileTable
                                        .getSelectedRows();
                                jobs.clear();
                                for (int i = 0; i < selectedRows.length; i++) {
                                    int temp = fileTable
                                            .convertRowIndexToModel(selectedRows[i]);
                                    CutFileInfo temp_info = cutterFileList.fileList
                                            .get(temp);
                                    jobs.add(new CutDocument(new File(
                                            temp_info.filePath), cutterFileList.cutter));
                                }
                            } else {
                                jobs.clear();
                                jobs.add(cutDocument);
                            }
                        }
                        // The job's documents are replaced before the message goes out, so
                        // subscribers see the new selection.
                        cutterFileList.job.setCutDocuments(jobs);
                        Messenger
                                .publish(this, new CutFileSelectedMessage());
                    } else if (row >= 0 && e.getButton() == MouseEvent.BUTTON3) {
                        // Now activate our menu.
                        fileTable.updateUI();
                        // Both items' selected state is reset before the menu is shown at the
                        // pointer.
                        deleteMenuItem.setSelected(false);
                        archiveMenuItem.setSelected(false);
                        menu.show(fileTable, e.getX(), e.getY());
                    }
                }
            }
        });

        // Set the viewport constraints and create the scroll pane.
        JScrollPane pane = new JScrollPane(fileTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setAlignmentX(0.0F);

        // Then build the dialog.
        this.add(toolBar, "North");
        this.add(pane);
    }

    /**
     * Clicks go to actionPerformed, which matches this button by source; the glow icon is shown
     * while pressed.
     */
    private JButton createButton(String label, ImageIcon icon,
            ImageIcon glowIcon, String tip) {
        JButton button = new JButton(label, icon);

        if (glowIcon != null) {
            button.setPressedIcon(glowIcon);
        }

        button.setMargin(new Insets(0, 0, 0, 0));
        button.setFocusPainted(false);
        button.setToolTipText(tip);
        button.addActionListener(this);

        return button;
    }

    /**
     * True only when every character is a digit, so "-1" or "2.0" fails.
     */
    private boolean isNumber(String value) {
        boolean isNumber = true;
        for (int i = 0; i < value.length(); i++) {
            char c;
            if ((c = value.charAt(i)) >= '0' && c <= '9') {
                continue;
            }
            isNumber = false;
            break;
        }

        return isNumber;
    }

    /**
     * Writes the layout as the column count followed by each column's model index, each ending in
     * ';', plus one more ';': three columns 0, 1, 4 give "3;0;1;4;;". The tokenizer skips the
     * empty token when reading it back.
     */
    private void persistData() {
        if (fileTable == null) {
            return;
        }
        String key = XMLUtil.sanitizeXMLString(cutterFileList.cutter.getDescription() + " table");
        String data = "";

        int count = fileTable.getColumnCount();
        data += count + ";";

        for (int i = 0; i < count; i++) {
            TableColumn column = fileTable.getColumnModel().getColumn(i);
            data += column.getModelIndex() + ";";
        }

        OnyxApp.setProperty(key, data + ";");
    }

    public void columnAdded(TableColumnModelEvent e) {
        persistData();
    }

    public void columnRemoved(TableColumnModelEvent e) {
        persistData();
    }

    /**
     * Skips events whose from and to indexes are equal, so only real moves write the property.
     */
    public void columnMoved(TableColumnModelEvent e) {
        if (e.getFromIndex() != e.getToIndex()) {
            persistData();
        }
    }

    public void columnMarginChanged(ChangeEvent e) {
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        // A right-click on the header shows the column menu with check marks taken from the model;
        // the file item is always checked.
        if (e.getSource() == fileTable.getTableHeader()
                && e.getButton() == MouseEvent.BUTTON3) {
            nameMenuItem.setState(cutFileModel.isColumnVisible(0));
            fileMenuItem.setState(true);
            sizeMenuItem
                    .setState(cutFileModel.isColumnVisible(2));
            mediaMenuItem.setState(cutFileModel.isColumnVisible(3));
            dateMenuItem.setState(cutFileModel.isColumnVisible(4));

            headerMenu.show(fileTable.getTableHeader(), e.getX(), fileTable
                    .getTableHeader().getHeight());
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        // Each column item sets visibility from its check state; the structure change rebuilds the
        // columns, and the resulting column add and remove events persist the new layout.
        if (e.getSource() == nameMenuItem) {
            if (nameMenuItem.getState()) {
                cutFileModel.setColumnVisible(0, true);
            } else {
                cutFileModel.setColumnVisible(0, false);
            }
            cutFileModel.fireTableStructureChanged();
            return;
        }
        if (e.getSource() == fileMenuItem) {
            if (fileMenuItem.getState()) {
                cutFileModel.setColumnVisible(1, true);
            } else {
                cutFileModel.setColumnVisible(1, false);
            }
            cutFileModel.fireTableStructureChanged();
            return;
        }
        if (e.getSource() == sizeMenuItem) {
            if (sizeMenuItem.getState()) {
                cutFileModel.setColumnVisible(2, true);
            } else {
                cutFileModel.setColumnVisible(2, false);
            }
            cutFileModel.fireTableStructureChanged();
            return;
        }

        if (e.getSource() == mediaMenuItem) {
            if (mediaMenuItem.getState()) {
                cutFileModel.setColumnVisible(3, true);
            } else {
                cutFileModel.setColumnVisible(3, false);
            }
            cutFileModel.fireTableStructureChanged();
            return;
        }

        if (e.getSource() == dateMenuItem) {
            if (dateMenuItem.getState()) {
                cutFileModel.setColumnVisible(4, true);
            } else {
                cutFileModel.setColumnVisible(4, false);
            }
            cutFileModel.fireTableStructureChanged();
            return;
        }

        if (e.getSource() == deleteMenuItem) {
            // Get the selected file
            int rows[] = fileTable.getSelectedRows();

            // Find the file
            if (rows.length > 0) {
                // Selected view rows are converted to model rows before their entries are
                // collected for deleteJobs.
                ArrayList<CutFileInfo> CutFileInfoList = new ArrayList<CutFileInfo>();
                for (int i = 0; i < rows.length; i++) {
                    int row = rows[i];
                    row = fileTable.convertRowIndexToModel(row);
                    CutFileInfoList.add(cutterFileList.fileList.get(row));
                }
                deleteJobs(CutFileInfoList);
            }
            return;
        }

        if (e.getSource() == archiveMenuItem) {
            // Get the selected file
            int rows[] = fileTable.getSelectedRows();

            // Find the file
            if (rows.length > 0) {
                // Each selected file is archived through a CutDocument with no cutter, and the
                // job's cut document is cleared each time so nothing archived stays loaded for
                // cutting.
                for (int i = 0; i < rows.length; i++) {
                    int row = rows[i];
                    row = fileTable.convertRowIndexToModel(row);
                    CutFileInfo info = cutterFileList.fileList.get(row);
                    CutDocument doc = new CutDocument(info.file, null);
                    doc.archive();
                    // Don't cut.
                    cutterFileList.job.setCutDocument(null);
                }
            }

            return;
        }

        if (e.getSource().equals(configureButton)) {
            // Stop AutoCut and RollServer
            cutterFileList.stopAutoCut();
            cutterFileList.stopRollServer();
            // Check if we want to save our current job. If we do, do that now.
            cutterFileList.job.checkSave();
            // Send up the config dialog
            CutProvider.getInstance().configureCutter(cutterFileList.cutter, OnyxApp.getOwningFrame());

            // Re-enable AutoCut and RollServer
            cutterFileList.startAutoCut();
            cutterFileList.startRollServer();
            // Send a AdminSettingsChangedMessage
            Messenger.publish(this, new AdminSettingsChangedMessage());
            return;
        }
    }

    /**
     * Asks first unless display_delete_warning is false; ticking don't-show stores false and
     * publishes AdminDialogUpdateMessage even when the answer is no. Only a yes answer, or no
     * prompt at all, deletes each file through a CutDocument with no cutter.
     */
    public void deleteJobs(ArrayList<CutFileInfo> CutFileInfoList) {
        // Check that we actually got some info.
        if (CutFileInfoList == null || CutFileInfoList.size() == 0) {
            return;
        }
        boolean ask;
        // See if the user wants us to ask them.
        String val = OnyxApp.getProperty("display_delete_warning", "true");
        ask = Boolean.parseBoolean(val);

        if (ask) {
            ConfirmDialog confirm = new ConfirmDialog(true, "",
                    CutterFileList.getString("confirm_delete_question"), true);
            confirm.showDialog(true);
            if (confirm.dontShowSelected()) {
                OnyxApp.setProperty("display_delete_warning", "false");
                Messenger
                        .publish(this, new AdminDialogUpdateMessage());
            }

            if (!confirm.yesPressed()) {
                return;
            }
        }

        // Delete the files
        for (Iterator<CutFileInfo> hfi = CutFileInfoList.iterator(); hfi.hasNext();) {
            CutFileInfo info = hfi.next();
            CutDocument doc = new CutDocument(info.file, null);
            doc.delete();
        }
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        // Redraws the table when the popup is dismissed without a choice.
        fileTable.updateUI();
    }
}
