/*
 * Table model for the ink configurations tab, with one row per distinct configuration name. Each
 * row has a check box for whether the printer has that name enabled, the name, and its output
 * channel count. Ticking a box enables or disables that name on the printer and saves through the
 * owner panel.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.printer.InkConfig;

/**
 * InkConfigsTableModel
 */
class ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel
extends BasicCheckBoxTableModel {
	
	private static final int COL_CHECK = 0;
	private static final int COL_NAME = 1;
	private static final int COL_OUTPUTCHANNELS = 2;
	
	/**
	 * Table column names
	 */
	private String[] columnNames;
	
	/**
	 * List of ink configurations available
	 */
	private ArrayList<ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel$InkConfigOutput> inkConfigs;
	
	final ConfigurePrinterCapabilitiesPanel owner;
	
	/**
	 * Constructor
	 */
	public ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel
	(ConfigurePrinterCapabilitiesPanel panel) {
		super();
		owner = panel;
		columnNames = (new String[]{"", owner.getString("ink_configs"), owner.getString("output_channels")});
		// With no printer, inkConfigs stays null and boolVals gets no entries.
		if (owner.printer != null) {
			inkConfigs = new ArrayList<ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel$InkConfigOutput>();
			Collection<InkConfig> inks = owner.printer.getAllInkConfigurations();
			int selectedCnt = 0;
			
			// Build list of InkConfigs available
			ArrayList<String> availableInkConfigs = new ArrayList<String>();
			if (inks != null) {
				for (InkConfig inkConfig : inks) {
					String configName = inkConfig.getName();
					if (!availableInkConfigs.contains(configName)) {
						availableInkConfigs.add(configName);
						boolVals.add(Boolean.valueOf(false));
					}
				}
			}
			
			// Build list of output
			for (String config : availableInkConfigs) {
				inkConfigs.add(new ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel$InkConfigOutput(this, config));
			}
			
			// For each name, outputChannels takes the color-order size of the first matching
			// config while it is still 0. If a later config with the same name has a different
			// size, commonOutputChannels is cleared and the scan for that name stops. For example,
			// two same-named configs with 4 and 6 colors show N/A.
			for (ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel$InkConfigOutput model : inkConfigs) {
				if (inks != null) {
					for (InkConfig ink : inks) {
						if (model.inkConfigName.equals(ink.getName())) {
							if (model.outputChannels == 0) {
								model.outputChannels = ink.getColorOrder()
								.size();
							}
							else if (model.outputChannels !=
									 ink.getColorOrder().size()) {
								model.commonOutputChannels = false;
								break;
							}
						}
					}
				}
			}
			
			Collection<String> enabledInkConfigs = owner.printer.getEnabledInkConfigurations();
			if (enabledInkConfigs != null) {
				for (String config : enabledInkConfigs) {
					// Enabled names that are not among the available ones are ignored and not
					// counted.
					int index = availableInkConfigs.indexOf(config);
					if (index >= 0) {
						boolVals.set(index, Boolean.valueOf(true));
						selectedCnt++;
					}
				}
			}
			// If no available name is enabled, every row is shown ticked. This changes only the
			// check boxes, not the printer's enabled list.
			if (selectedCnt == 0) {
				// Select all the items
				for (int i = 0; i < boolVals.size(); i++) {
					boolVals.set(i, Boolean.valueOf(true));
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
	
	public void doGlobalSelection(int col) {
		owner.globalUpdate = true;
		super.doGlobalSelection(col);
		owner.globalUpdate = false;
		owner.saveChanges();
	}
	
	public void setValueAt(Object aValue, int row, int column) {
		switch (column) {
			case 0:
				boolVals.set(row, (Boolean) aValue);
			// The printer is addressed by the row's configuration name, not by an InkConfig
			// object.
			owner.printer.enableInkConfiguration
			(inkConfigs.get(row).inkConfigName, (Boolean) aValue);
			owner.saveChanges();
		} 
	} 
	
	public Object getValueAt(int row, int col) {
		switch (col) {
			case 1:
				return inkConfigs.get(row).inkConfigName;
			case 2:
				// The channel count is shown only when every config with this name had the same
				// color-order size.
				if (inkConfigs.get(row).commonOutputChannels) {
					return String.valueOf(inkConfigs.get(row).outputChannels);
				}
				else
					return "N/A";
			default:
				return boolVals.get(row);
		}
	}
}
