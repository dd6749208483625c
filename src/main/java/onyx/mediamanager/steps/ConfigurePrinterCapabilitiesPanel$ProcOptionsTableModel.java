/*
 * Table model for the processing options tab, with one row per color setup from the printer. Each
 * row has a check box for whether the setup is enabled, followed by its name. Ticking a box
 * enables or disables that setup and saves through the owner panel.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.printer.ColorInfo;

/**
 * ProcOptionsTableModel
 */
class ConfigurePrinterCapabilitiesPanel$ProcOptionsTableModel
extends BasicCheckBoxTableModel {
	
	private static final int COL_CHECK = 0;
	private static final int COL_COLORS = 1;
	
	/**
	 * Table column names
	 */
	private String[] columnNames;
	
	/**
	 * List of processing options available.
	 */
	private ArrayList<ColorInfo> colorOptions;
	
	final ConfigurePrinterCapabilitiesPanel owner;
	
	/**
	 * Constructor
	 */
	public ConfigurePrinterCapabilitiesPanel$ProcOptionsTableModel
	(ConfigurePrinterCapabilitiesPanel panel) {
		super();
		owner = panel;
		columnNames = (new String[]{"", owner.getString("processing_options")});
		// Check states start from each setup's isEnabled, index for index with colorOptions.
		colorOptions = new ArrayList<ColorInfo>
		(owner.printer.getAllColorSetups());
		for (int i = 0; i < colorOptions.size(); i++)
			boolVals.add(Boolean.valueOf(colorOptions.get(i).isEnabled()));
	}
	
	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public boolean isCellEditable(int row, int col) {
		return col == 0;
	}
	
	/**
	 * Suppresses per-row saving while the superclass selects or clears every row, then saves once.
	 */
	public void doGlobalSelection(int col) {
		owner.globalUpdate = true;
		super.doGlobalSelection(col);
		owner.globalUpdate = false;
		owner.saveChanges();
	}
	
	public void setValueAt(Object aValue, int row, int column) {
		switch (column) {
			case 0:
				// The Boolean is unboxed once and used for both the check-box list and the setup,
				// so the two stay equal.
				boolean selected = ((Boolean) aValue).booleanValue();
				boolVals.set(row, Boolean.valueOf(selected));
				colorOptions.get(row).enable(selected);
				owner.saveChanges();
		}
	}
	
	public Object getValueAt(int row, int col) {
		switch (col) {
			case 1:
				return colorOptions.get(row).getName();
		}
		// Every column other than 1 returns the check state.
		return boolVals.get(row);
	}
}
