package onyx.mediamanager.import_export;

import java.util.ArrayList;

import onyx.framework.controls.table.BasicCheckBoxTableModel;

//-------------------------------------------------------------------
// ExportTableModel
//-------------------------------------------------------------------

class ExportDialog$ExportTableModel extends BasicCheckBoxTableModel
{
	//----------------------------------------------------------------
	// constants
	//----------------------------------------------------------------

	private static final int COL_ENABLE = 0;
	private static final int COL_NAME = 1;

	//----------------------------------------------------------------
	// member variables
	//----------------------------------------------------------------

	/** Column names for table **/
	private String[] columnNames;

	/** Media list to export **/
	private ArrayList<String> mediaList;

	final ExportDialog owner;

	/**
	 * Create the export table model.
	 * @param list the media list to export
	 */
	ExportDialog$ExportTableModel(ExportDialog owner, ArrayList list)
	{
		// Do super
		super();
		this.owner = owner;

		// Initialize
		columnNames = new String[]{"", this.owner.mediaExport ? this.owner.getString("media") : this.owner.getString("icc")};

		// Let's copy the list of strings
		mediaList = new ArrayList<String>(list);

		// The loop below adds one flag per row.
		if (list == null)
			return;

		// set internal values
		for (int i = 0; i < list.size(); i++) {
			// Every row starts checked, so by default everything in the selection is exported.
			boolVals.add(Boolean.valueOf(true));
		}
	}

	//----------------------------------------------------------------
	// TableModel methods
	//----------------------------------------------------------------

	@Override
	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	@Override
	public int getColumnCount() { return columnNames.length; }
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the checkbox column is editable; names stay read-only.
		return columnIndex == COL_ENABLE;
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Writes to any column other than the checkbox column are ignored.
		if (col == COL_ENABLE)
		{
			boolean bval = (Boolean)value;
			boolVals.set(row,bval);
		}
	}

	/**
	 * Get value at cell
	 */
	@Override
	public Object getValueAt(int row, int col)
	{
		switch (col)
		{
			case COL_ENABLE:
				return boolVals.get(row);
			case COL_NAME:
				// Reads the model's own copy, so clearing the dialog's list in accept leaves the
				// row names intact.
				return mediaList.get(row);
			default:
				// Columns beyond the name column have no value.
				return null;
		}
	}
}
