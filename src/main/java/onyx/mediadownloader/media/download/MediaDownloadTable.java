package onyx.mediadownloader.media.download;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.LookAndFeelManager;
import onyx.web.media.data.MediaConfigInfo;
import onyx.web.media.data.MediaInfo;
import onyx.web.media.data.ModeInfo;
import onyx.web.media.data.PrinterInfo;

/**
 * The table that shows the media configurations available for download, as well as the media inside
 * of each configuration.
 */
@LanguageResourceKey("mediadownloader")
public class MediaDownloadTable extends OnyxTable {
    /** The model for the table */
    private final MediaDownloadTableModel model;
    /** The offset of the tooltip being shown */
    private int tooltipOffset = 0; //Offset of the tooltip
    /** The collapsed icon */
    static Icon collapsedIcon;
    /** The expanded icon */
    static Icon expandedIcon;
    /** The set of action listeners signaled when the selection of media changes */
    final Set<ActionListener> actionListeners = new HashSet<ActionListener>();

    /**
     * Construct a new media download table.
     * 
     * @param printer
     *            The printer to use.
     */
    public MediaDownloadTable(PrinterInfo printer){
        //Create the custom table model
        model = new MediaDownloadTableModel(printer);
        // The model is set before the column model is built because the column count and header
        // names are read from it.
        setModel(model);

        //Create the custom table columns
        DefaultTableColumnModel colModel = new DefaultTableColumnModel();
        // One column per model column, with model index equal to view index; the renderer and
        // width settings below rely on indexes 0 to 3.
        int colCount = model.getColumnCount();
        for(int ii = 0;ii < colCount;ii++){
            TableColumn col = new TableColumn(ii);
            col.setHeaderValue(model.getColumnName(ii));
            colModel.addColumn(col);
        }

        //Set the cell renderers for the columns
        TableColumn column = colModel.getColumn(0);
        // Columns 0 and 1 share one renderer/editor pair, both of which delegate to
        // getCellComponent so drawn and edited cells look the same.
        column.setCellRenderer(new ConfigCellRenderer(this));
        column.setCellEditor(new ConfigCellEditor(this));
        column = colModel.getColumn(1);
        column.setCellRenderer(new ConfigCellRenderer(this));
        column.setCellEditor(new ConfigCellEditor(this));

        //Set the column widths
        column = colModel.getColumn(2);
        // Only the size and date columns are capped, so the configuration and media columns take
        // the remaining width.
        column.setMaxWidth(80);
        column = colModel.getColumn(3);
        column.setMaxWidth(100);

        //Set the column model
        setColumnModel(colModel);

        putClientProperty("JTree.lineStyle", "Angled"); //$NON-NLS$
        setRowMargin(0);

        //Set the selection mode
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A fixed row height keeps the checkbox and button panels from being clipped.
        setRowHeight(20);
        setShadePolicy(ShadePolicy.ODD_ROWS);
        setShowHorizontalLines(false);

        //Create the tree and list icons
        if (collapsedIcon==null)
            collapsedIcon = UIManager.getIcon("Tree.collapsedIcon");
        // The icons are static and loaded once, by the first table built, so later look and feel
        // changes do not reach them.
        if(expandedIcon==null)
            expandedIcon = UIManager.getIcon("Tree.expandedIcon");

        //Tooltips are twice the icon offset, to line it up with the text field
        tooltipOffset = UIManager.getIcon("CheckBox.icon").getIconWidth();
        // Example: a 13 pixel checkbox icon gives a 26 pixel offset, placing the tooltip over the
        // media name text.
        tooltipOffset *= 2;

        //Set the tooltip delay
        ToolTipManager.sharedInstance().setInitialDelay(1000);
        // These delays go to the shared ToolTipManager, so they change tooltip timing for every
        // component in the application.
        ToolTipManager.sharedInstance().setReshowDelay(500);

        //Columns can't be reordered
        getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Set the printer associated with this MediaDownloadTable
     * 
     * @param printer The printer to use
     */
    public void setPrinter(PrinterInfo printer){
        // The model rebuilds its rows from the new printer, and every new row starts expanded
        // until collapseAll runs.
        model.setPrinter(printer);
        // Filter visibility is not reapplied here; rows rebuilt by the model start visible until
        // filter() is called.
        collapseAll();

        //Reset the UI
        updateUI();
    }

    /**
     * Get the selected media in the table
     * 
     * @return The selected media in the table
     */
    List<MediaInfo> getSelectedMedias() {
        List<MediaInfo> medias = new ArrayList<MediaInfo>();

        // Rows hidden by a filter are left out even when their media is selected, while collapsed
        // rows still count.
        if (model != null)
            for(MediaDownloadCellData data : model.data)
                if (data.visible && data.media != null && data.media.isSelected())
                    medias.add(data.media);

        return medias;
    }

    /**
     * Get the location of the tool tip.
     * 
     * @param event
     *            The event that caused the tool tip to be activated
     * @return The location of the tooltip
     */
    public Point getToolTipLocation(MouseEvent event){
        //Get the bounds
        Rectangle rect = getCellRect(rowAtPoint(event.getPoint()), 1, false);

        //Move the tooltip to fit within the text field, which has a bit of a margin
        return new Point(rect.x + tooltipOffset, rect.y + 2);
    }

    /**
     * Dynamic tooltip showing the mode list if the cursor is over the media name
     */
    public String getToolTipText(MouseEvent event){
        // Only the media column (1) has a tooltip; any other column returns null so no tooltip is
        // shown.
        Point pt = event.getPoint();
        int col = columnAtPoint(pt);
        if(col != 1)
            return null;

        // rowAtPoint returns -1 below the last row, and the model then returns null, so no tooltip
        // appears.
        Object cellData = getValueAt(rowAtPoint(pt), col);
        if(cellData instanceof MediaDownloadCellData)
            return ((MediaDownloadCellData)cellData).tooltipText;
        return null;
    }

    /**
     * Get the component that draws or edits the cell
     * 
     * @param isRenderer
     *            Whether the component is used for rendering rather than editing
     * @param table
     *            The table containing the cell
     * @param cellData
     *            The value of the cell
     * @param row
     *            The row of the cell
     * @param col
     *            The column of the cell
     * @return The component to display in the cell
     */
    final Component getCellComponent(boolean isRenderer, final JTable table, Object cellData, int row, int col){
        //The component for the cell
        Component comp = null;

        // Values that are not cell data, such as the size and date strings, fall through to an
        // empty panel.
        if(cellData instanceof MediaDownloadCellData){
            final MediaDownloadCellData data = (MediaDownloadCellData)cellData;
            // Column 0 shows the expand button and tristate box only on the first media row of a
            // configuration; other rows get a blank panel.
            if(col == 0){
                //Get the config, and see if it is the first media in that config
                if(data.config.getMedias().get(0).equals(data.media)){
                    //Create a checkbox
                    final TristateCheckBox box;

                    //Create a button for collapsing/uncollapsing the media list for this config
                    final JButton button = new JButton(data.collapsed ? collapsedIcon : expandedIcon);
                    button.setFocusPainted(false);
                    button.setContentAreaFilled(false);
                    button.setBorder(null);

                    // Listeners are attached only to editor components, since renderer components
                    // are just painted and never receive events.
                    if(!isRenderer){
                        button.addActionListener(new ActionListener(){
                            public void actionPerformed(ActionEvent evt){
                                //Toggle the collapsed state of all medias that have the same config
                                for(MediaDownloadCellData medData : ((MediaDownloadTableModel)getModel()).getData()){
                                    // Collapse state is stored on every row of the configuration,
                                    // and the row count and row lookup read it from there.
                                    if(!medData.config.equals(data.config))
                                        continue;

                                    medData.collapsed = !medData.collapsed;
                                }

                                //Update the icon and resize the table
                                button.setIcon(data.collapsed ? collapsedIcon : expandedIcon);
                                // Resizing to the preferred size makes the table take the new row
                                // count after rows are shown or hidden.
                                table.setSize(table.getPreferredSize());

                                table.repaint();
                            }
                        });
                    }

                    //Create a panel to hold the components
                    JPanel panel = new JPanel();
                    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                    panel.add(button);

                    //Determine whether the checkbox should be indeterminite or not
                    boolean allSelected = true;
                    boolean allUnselected = true;
                    // An empty media list leaves both flags true, which shows as SELECTED.
                    for(MediaInfo med : data.config.getMedias())
                        if(med.isSelected())
                            allUnselected = false;
                        else
                            allSelected = false;
                    TristateCheckBox.State state = TristateCheckBox.DONT_CARE;
                    if(allSelected)
                        state = TristateCheckBox.SELECTED;
                    else if(allUnselected)
                        state = TristateCheckBox.NOT_SELECTED;

                    //Get the name of the configuration
                    String configName = data.config.getName();

                    box = new TristateCheckBox(configName, state);
                    box.setFocusPainted(false);
                    box.setUsingDefaultBehavior(true);
                    box.setOpaque(false);

                    if(!isRenderer){
                        box.addItemListener(new ItemListener(){
                            public void itemStateChanged(ItemEvent e){
                                // A click on a partly selected box selects all, so the box goes
                                // from DONT_CARE to SELECTED and never from DONT_CARE to cleared.
                                TristateCheckBox.State state = box.getState();

                                //Select/deselect all the medias, depending on the state
                                if(state == TristateCheckBox.DONT_CARE)
                                    state = TristateCheckBox.SELECTED;
                                boolean select = state == TristateCheckBox.SELECTED;
                                box.setState(state);

                                //Update the select state of all the medias
                                for(MediaDownloadCellData medData : ((MediaDownloadTableModel)getModel()).getData()){
                                    // Every media of the configuration is changed, including rows
                                    // that are collapsed or hidden by a filter.
                                    if(!medData.config.equals(data.config))
                                        continue;
                                    medData.media.setSelected(select);
                                }
                                table.repaint();
                                // Listeners are told after the repaint so they read the new
                                // selection through getSelectedMedias.
                                for (ActionListener listener : actionListeners)
                                    listener.actionPerformed(new ActionEvent(MediaDownloadTable.this, ActionEvent.ACTION_PERFORMED, "Config changed"));
                            }
                        });
                    }

                    panel.add(box);
                    panel.add(Box.createHorizontalGlue());

                    comp = panel;
                }else{
                    // Rows after the first in a configuration leave column 0 blank so the
                    // configuration seems to span its media rows.
                    comp = new JPanel();
                }
            }else if(col == 1){
                //Create a checkbox
                JCheckBox box = new JCheckBox(data.media.getName(), data.media.isSelected());
                box.setFocusPainted(false);

                //Add functionality to the check box to update the selected state
                box.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent evt){
                        JCheckBox src = (JCheckBox)evt.getSource();
                        // The selection is written straight to the MediaInfo; the model holds no
                        // copy of it, so nothing needs to be kept in sync.
                        data.media.setSelected(src.isSelected()); //Set the media selected state

                        //Repaint, to update shading and stuff
                        table.repaint();
                        for (ActionListener listener : actionListeners)
                            listener.actionPerformed(new ActionEvent(MediaDownloadTable.this, ActionEvent.ACTION_PERFORMED, "Mode changed", evt.getWhen(), evt.getModifiers()));
                    }
                });

                comp = box;
            }
        }

        //Make sure a component is created
        if(comp == null)
            comp = new JPanel();

        if(!isRenderer){
            // Starting an edit also selects that row, which keeps single selection in step with
            // the cell being clicked.
            table.setRowSelectionInterval(row, row);
        }

        //Set the cell back/fore colors
        comp.setBackground(getCellBackgroundColor(row, col));
        comp.setForeground(getCellForegroundColor(row, col));

        return comp;
    }

    /**
     * Set the filter for the presets. No filter is applied if this is set to null.
     * 
     * @param filter The filter to apply
     */
    public void setBrandFilter(String filter){
        if(model != null)
            model.setBrandFilter(filter);
    }

    /**
     * Set the filter for the presets. No filter is applied if this is set to null.
     * 
     * @param filter The filter to apply
     */
    public void setMediaTypeFilter(String filter){
        if(model != null)
            model.setMediaTypeFilter(filter);
    }

    /**
     * Set the filter for the presets. No filter is applied if this is set to null.
     * 
     * @param filter The filter to apply
     */
    public void setInkTypeFilter(String filter){
        if(model != null)
            model.setInkTypeFilter(filter);
    }

    /**
     * Set the resolution filter. No filter is applied if this is set to null.
     * 
     * @param filter The filter to apply
     */
    public void setResFilter(String filter){
        if(model != null)
            model.setResFilter(filter);
    }

    /**
     * Set the ink set filter. No filter is applied if this is set to null.
     * 
     * @param filter The filter to apply
     */
    public void setInkSetFilter(String filter){
        if(model != null)
            model.setInkSetFilter(filter);
    }

    /**
     * Set the OEM filter. No filter is applied if this is set to null.
     * 
     * @param filter The filter to apply
     */
    public void setOEMFilter(String filter){
        if(model != null)
            model.setOEMFilter(filter);
    }

    /**
     * Set the pattern filter. No filter is applied if this is set to null.
     * 
     * @param filter The filter to apply
     */
    public void setPatternFilter(String filter){
        if(model != null)
            model.setPatternFilter(filter);
    }

    /** Filter the presets according to the filter set */
    public void filter(){
        if(model != null)
            model.filter();
    }

    /**
     * Add an action listener to this table. Action events are fired when the list of selected media changes.
     * 
     * @param listener The listener to add
     */
    public void addActionListener(ActionListener listener) {
        // Listeners sit in a HashSet, so adding one twice has no effect and the order they are
        // called in is not fixed.
        actionListeners.add(listener);
    }

    /**
     * Remove the given action listener
     * 
     * @param listener The listener to remove
     */
    public void removeActionListener(ActionListener listener) {
        actionListeners.remove(listener);
    }

    /**
     * Returns the string based on the given key
     * 
     * @param key
     *            The key of the string to get
     * @return The string based on the given key
     */
    static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(MediaDownloadTable.class, key);
    }

    /** Collapse the media lists */
    public void collapseAll() {
        // Every row is marked collapsed, but first rows stay shown because the row count always
        // includes them.
        for(MediaDownloadCellData data : model.data)
            data.collapsed = true;
    }

    /**
     * Demo entry point: 4 configs, each with 3 media that have 4 modes, at resolutions 0, 150, 300
     * and 450.
     */
    public static void main(String[] args){
        LookAndFeelManager.setNativeLookAndFeel();

        PrinterInfo printer = new PrinterInfo("Printer X");
        for(int ii = 0;ii < 4;ii++){
            MediaConfigInfo config = new MediaConfigInfo(printer, "Config " + ii, "/Path" + ii);
            printer.addConfig(config);
            for(int jj = 0;jj < 3;jj++){
                MediaInfo media = new MediaInfo("Media " + ii + "-" + jj);
                config.addMedia(media);
                for(int kk = 0;kk < 4;kk++)
                    media.addMode(new ModeInfo("Mode " + ii + "-" + jj + "-" + kk, "" + (150 * kk), "Stochastic"));
            }
        }

        MediaDownloadTable table = new MediaDownloadTable(printer);
        JFrame frame = new JFrame();
        frame.add(new JScrollPane(table));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
