/*
 * Read-only table model that lists the printer's page sizes in sorted order. Column 0 holds the
 * PageSize object, and columns 1 and 2 hold the paper width and height as text formatted with the
 * owner panel's precision and metric settings.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;

import javax.swing.table.DefaultTableModel;

import onyx.framework.utils.UnitConvert;
import onyx.printer.PageSize;

/**
 * The page size table model
 */
class ConfigurePrinterCapabilitiesPanel$PageSizeTableModel
extends DefaultTableModel {
	
	private static final int COL_NAME = 0;
	private static final int COL_WIDTH = 1;
	private static final int COL_HEIGHT = 2;
	
	private String[] columnNames;
	private ArrayList<PageSize> pageSizes;
	final ConfigurePrinterCapabilitiesPanel owner;
	
	/**
	 * Constructor
	 */
	public ConfigurePrinterCapabilitiesPanel$PageSizeTableModel
	(ConfigurePrinterCapabilitiesPanel panel) {
		super();
		
		owner = panel;
		columnNames = (new String[]{owner.getString("page_size_name"),
									owner.getString("physical_width"),
									owner.getString("physical_height")});
		if (owner.printer != null)
			pageSizes = new ArrayList<PageSize>(owner.printer.getAllPageSizes());
		if (owner.printer != null && pageSizes != null) {
			Collections.sort(pageSizes);
		}
	}
	
	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public int getRowCount() {
		// DefaultTableModel's own row storage is unused; the count comes from pageSizes and is 0
		// while that list is null, as with no printer.
		if (pageSizes != null) {
			return pageSizes.size();
		}
		else
			return 0;
	}
	
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	public Object getValueAt(int row, int col) {
		// The format has owner.precision decimal places: precision 2 gives "%.02f %s", so 8.267
		// with the inch suffix prints as 8.27 ".
		String val = "%.0" + owner.precision + "f %s";
		switch (col) {
			case 1:
			case 2:
				StringBuffer sb = new StringBuffer();
				Formatter f = new Formatter(sb);
				double dval;
				String suffix;
				if (owner.metric) {
					// Floating-point division keeps the fraction, e.g. 2970 /
					// 1000 gives 2.97.
					dval = col == 1 ? (double) pageSizes.get(row).getPaperSize().width / 1000
									: (double) pageSizes.get(row).getPaperSize().height / 1000;
					suffix = "cm";
				}
				else {
					// In inch mode the millimetre size is converted with UnitConvert and the
					// suffix is a double-quote inch mark.
					dval = UnitConvert.mm2inches((col == 1 ?
												 pageSizes.get(row).getPaperSize().width
												  : pageSizes.get(row).getPaperSize().height));
					suffix = "\"";
				}
				f.format(val, dval, suffix);
				f.close();
				return sb.toString();
			default:
				// Column 0 returns the PageSize object itself.
				return pageSizes.get(row);
		}
	}
}
