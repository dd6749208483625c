/*
 * Table model for the dot patterns tab: column 0 is an availability check box and column 1 holds
 * the IDotPattern object itself. Rows are the printer's dot patterns that match its ink types,
 * followed by its available screen setups when it has a halftone ink config. Ticking a box updates
 * the pattern and saves through the owner panel.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.printer.IDotPattern;
import onyx.printer.ScreenSetup;

/**
 * DotPatternsTableModel
 */
class ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel
extends BasicCheckBoxTableModel {
	
	/**
	 * Table column names
	 */
	private String[] columnNames;
	
	/**
	 * List of dot patterns
	 */
	private ArrayList<IDotPattern> dotPatterns;
	
	final ConfigurePrinterCapabilitiesPanel owner;
	
	/**
	 * Constructor
	 */
	public ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel
	(ConfigurePrinterCapabilitiesPanel panel) {
		super();
		owner = panel;
		columnNames = (new String[]{"", owner.getString("dot_pattern_name")});
		dotPatterns = new ArrayList<IDotPattern>();
		if (owner.printer != null) {
			
			// Get the types of ink this printer supports
			boolean forConventional = owner.printer.hasContoneInkConfig();
			boolean forHalftone = owner.printer.hasHalftoneInkConfig();
			ArrayList<IDotPattern> allDotPatterns = owner.printer.getAllDotPatterns();
			if (allDotPatterns != null) {
				for (IDotPattern dp : allDotPatterns) {
					// A pattern named Contone is kept only for printers with a contone ink config,
					// and every other pattern only for halftone printers. For example, a printer
					// with only halftone configs drops Contone and keeps the rest.
					boolean isContone = dp.getName().equals("Contone");
					if (isContone && forConventional || !isContone && forHalftone)
						dotPatterns.add(dp);
				}
				
				// Add in the ScreenSetups if this is a halftone printer
				if (forHalftone) {
					ArrayList<IDotPattern> inscreen = new ArrayList<IDotPattern>(owner.printer.getScreens());
					for (IDotPattern screen : inscreen) {
						// Only screens already marked available are listed, so their check boxes
						// start ticked.
						if (screen.isAvailable()) {
							dotPatterns.add(screen);
						}
					}
				}
				
				// Initialize the bool list
				for (IDotPattern dp : dotPatterns) {
					// Row i of boolVals mirrors row i of dotPatterns. Both are filled only when
					// getAllDotPatterns returns non-null, so a null list or a null printer gives
					// an empty table.
					boolVals.add(Boolean.valueOf(dp.isAvailable()));
				}
			}
		}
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
	 * While globalUpdate is true, saveChanges returns without saving during the superclass's pass
	 * over the rows; a single save follows at the end.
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
				// The check-box list and the pattern's own available flag are updated together
				// before saving, so display and printer agree.
				boolVals.set(row, (Boolean) aValue);
			dotPatterns.get(row).setAvailable((Boolean) aValue);
			owner.saveChanges();
		} 
	} 
	
	public Object getValueAt(int row, int col) {
		switch (col) {
			case 1:
				return dotPatterns.get(row);
			default:
				return boolVals.get(row);
		}
	}
}
