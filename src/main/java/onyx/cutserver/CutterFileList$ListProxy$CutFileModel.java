package onyx.cutserver;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

import onyx.core.cutfile.xml.CutFileInfo;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

/**
 * Model columns are, in order, name, file, size, media and date, matching the ListProxy column
 * constants. Hidden columns are left out of getColumnCount, so callers pass visible indexes.
 */
class CutterFileList$ListProxy$CutFileModel extends AbstractTableModel {
	private final String[] columnNames = { CutterFileList.getString("name"),
			CutterFileList.getString("file"), CutterFileList.getString("size"),
			CutterFileList.getString("media"), CutterFileList.getString("date") };
	private boolean[] columnsVisible = { true, true, true, true, true };
	final CutterFileList$ListProxy listProxy;

	public void fireTableDataChanged() {
		super.fireTableDataChanged();
	}

	public void setColumnVisible(int index, boolean visible) {
		columnsVisible[index] = visible;
	}

	public boolean isColumnVisible(int index) {
		if (index > columnsVisible.length) {
			return false;
		}
		return columnsVisible[index];
	}

	/**
	 * Maps a visible column index to its model column, skipping hidden
	 * columns.
	 */
	protected int getNumber(int realIndex) {
		int i = 0;
		do {
			if (!columnsVisible[i]) {
				realIndex++;
			}
		} while (++i < realIndex);
		while (!columnsVisible[realIndex]) {
			realIndex++;
		}
		return realIndex;
	}

	/**
	 * Returns the number of rows.
	 */
	public int getRowCount() {
		// Rows read the live fileList, so a row index is an index into fileList.
		return listProxy.cutterFileList.fileList.size();
	}

	/**
	 * Returns the number of columns.
	 */
	public int getColumnCount() {
		int count = 0;
		for (int i = 0; i < columnsVisible.length; i++) {
			if (columnsVisible[i]) {
				count++;
			}
		}
		return count;
	}

	public String getColumnName(int col) {
		return columnNames[getNumber(col)];
	}

	/**
	 * Returns false regardless of parameter values.
	 * 
	 * @param rowIndex
	 *            the row of the cell
	 * @param columnIndex
	 *            the column of the cell
	 * @return always false
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Returns an attribute value for the cell at <I>columnIndex</I> and
	 * <I>rowIndex</I>.
	 * 
	 * @param rowIndex
	 *            the row whose value is to be looked up
	 * @param columnIndex
	 *            the column whose value is to be looked up
	 * @return Object the value Object at the specified cell
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows can vanish between getRowCount and painting, for example when AutoCut removes a
		// file on the executor thread.
		if (rowIndex >= listProxy.cutterFileList.fileList.size()) {
			return null;
		}

		int fixedColumn = getNumber(columnIndex);
		CutFileInfo info = listProxy.cutterFileList.fileList.get(rowIndex);

		if (fixedColumn == 0) {
			return info.jobName;
		}

		if (fixedColumn == 1) {
			return info.getFileName();
		}

		if (fixedColumn == 2) {
			// "precision" sets the number of fraction digits, default 1. A value of 2 gives the
			// pattern "#.##", and 0 gives "#".
			String metric = OnyxApp.getProperty("metric");
			String prec = OnyxApp.getProperty("precision");
			int prec_num = 1;
			if (prec != null) {
				prec_num = Integer.valueOf(prec).intValue();
			}
			StringBuffer decFormat = new StringBuffer("#");
			if (prec_num > 0) {
				decFormat.append('.');
			}
			for (int i = 0; i < prec_num; i++) {
				decFormat.append('#');
			}

			DecimalFormat deci = new DecimalFormat(decFormat.toString());

			if (info.jobSize == null) {
				return "";
			}

			// Only "metric" set to "false" shows inches. Otherwise the mm branch divides the
			// stored value by 100, so 21000 shows as 210mm.
			if (metric != null && !Boolean.valueOf(metric).booleanValue()) {
				double width_in = UnitConvert.mm2inches(info.jobSize.width);
				double height_in = UnitConvert.mm2inches(info.jobSize.height);
				return (deci.format(width_in) + "\" x "
						+ deci.format(height_in) + '"');
			} else {
				double width_mm = (double) info.jobSize.width / 100D;
				double height_mm = (double) info.jobSize.height / 100D;
				return (deci.format(width_mm) + "mm x "
						+ deci.format(height_mm) + "mm");
			}
		}

		if (fixedColumn == 3) {
			return info.mediaName;
		}

		if (fixedColumn == 4) {
			// Shows the file's last-modified time on disk, in the default locale format.
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			return dateFormat.format(new Date(info.file.lastModified()));
		}

		return null;
	}

	public CutterFileList$ListProxy$CutFileModel(CutterFileList$ListProxy listProxy) {
		super();
		this.listProxy = listProxy;
	}
}
