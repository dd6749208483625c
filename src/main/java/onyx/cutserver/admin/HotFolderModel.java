/*
 * Presents JobsTab's user hot folder list as a two-column editable table of an enabled flag and a
 * path. It keeps no rows of its own: every call reads or writes owner.userHotFolders directly, so
 * row indexes are list indexes, and edits set the owner's hotFolderChanged flag so that
 * JobsTab.save announces them.
 */
package onyx.cutserver.admin;

import javax.swing.table.AbstractTableModel;

/**
 * This is the table model for this hot folder list.
 *
 */
class HotFolderModel extends AbstractTableModel {
    private String[] columnNames;

    final JobsTab owner;

    public HotFolderModel(JobsTab owner) {
        this.owner = owner;
        columnNames = new String[]{owner.getString("enabled"), owner.getString("hot_folder")};
    }

    public int getRowCount() {
        return owner.userHotFolders.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public boolean isCellEditable(int row, int col) {
        //the two columns are editable
        return true;
    }

    public void setValueAt(Object value, int row, int col) {
        if (col == 0) {
            owner.userHotFolders.get(row).enabled = (Boolean) value;
            owner.hotFolderChanged = true;
        } else if (col == 1) {
            owner.userHotFolders.get(row).path = value.toString();
            owner.hotFolderChanged = true;
        }

        // notify listeners
        fireTableCellUpdated(row, col);
    }

    /**
     * The class is taken from the first row, so column 0 reports Boolean, which JTable draws as a
     * check box, and column 1 reports the path's String class.
     */
    public Class<?> getColumnClass(int column) {
        return getValueAt(0, column).getClass();
    }

    public Object getValueAt(int row, int col) {
        if (col == 0)
            return owner.userHotFolders.get(row).enabled.booleanValue();
        else if (col == 1)
            return owner.userHotFolders.get(row).path;
        else
            return null;
    }
}
