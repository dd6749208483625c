/*
 * Table model for the resolutions tab, with one ResData from the printer per row. Each row has a
 * visibility check box, a display name with aliases, the process name, and the horizontal and
 * vertical engine resolutions rounded to whole numbers. Ticking a box sets the resolution's
 * visibility and saves. getResolutionAt lets the panel reach the ResData behind a row for edit and
 * delete.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.printer.ResData;

/**
 * ResolutionsTableModel
 */
class ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel
extends BasicCheckBoxTableModel {
	
	private static final int COL_CHECK = 0;
	private static final int COL_NAME = 1;
	private static final int COL_PROCESS = 2;
	private static final int COL_PRINTX = 3;
	private static final int COL_PRINTY = 4;
	
	/** Table column names */
	private String[] columnNames;
	
	/** List of resolutions available */
	private ArrayList<ResData> resolutions;
	final ConfigurePrinterCapabilitiesPanel owner;
	
	/**
	 * Constructor
	 */
	public ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel
	(ConfigurePrinterCapabilitiesPanel panel) {
		super();
		
		owner = panel;
		columnNames = (new String[]{"", owner.getString("resolution_name"),
									owner.getString("process_resolution"),
									owner.getString("horizontal_print_resolution"),
									owner.getString("vertical_print_resolution")});
		if (owner.printer != null) {
			
			resolutions =
			new ArrayList<ResData>
			(owner.printer.getAllResData());
			
			// Initialize the bool list
			for (ResData data : resolutions)
				boolVals.add(Boolean.valueOf(data.isVisible()));
		}
	}
	
	public ResData getResolutionAt(int row) {
		return resolutions.get(row);
	}
	
	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public boolean isCellEditable(int row, int col) {
		return (col == 0);
	}
	
	/**
	 * saveChanges is a no-op while globalUpdate is set, so the bulk change is saved once after the
	 * superclass finishes.
	 */
	public void doGlobalSelection(int col) {
		owner.globalUpdate = true;
		super.doGlobalSelection(col);
		owner.globalUpdate = false;
		owner.saveChanges();
	}
	
	public void setValueAt(Object aValue, int row, int column) {
		switch (column) {
			case COL_CHECK:
				boolVals.set(row, (Boolean) aValue);
				resolutions.get(row).setVisible((Boolean) aValue);
				owner.saveChanges();
				
		} 
	} 
	
	public Object getValueAt(int row, int col) {
		switch (col) {
			case COL_NAME:
				ResData res = resolutions.get(row);
				// The name is the resolution's toString, followed by its aliases in parentheses
				// when the alias list is non-null: aliases {"A","B"} give "name (A, B)". A null
				// list adds nothing, and an empty one adds " ()".
				String nm = res.getResolution().toString();
				
				// Get the aliases
				String[] aliases = res.getAliasList();
				if (aliases != null) {
					nm += " (";
					for (int i = 0; i < aliases.length; ++i) {
						if (i > 0)
							nm += ", ";
						nm += aliases[i];
					}
					nm = nm + ")";
				}
				return nm;
			case COL_PROCESS:
				return resolutions.get(row).getResolution().getProcessName();
			case COL_PRINTX:
				// These cells are numbers rather than Strings, so the table's width-based tooltip
				// never applies to them.
				return Math.round(resolutions.get(row).getResolution().getEngineResX());
			case COL_PRINTY:
				return Math.round(resolutions.get(row).getResolution().getEngineResY());
			default:
				return boolVals.get(row);
		} 
	} 
}
