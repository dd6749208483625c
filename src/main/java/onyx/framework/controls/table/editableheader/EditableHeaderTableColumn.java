/*
 * Extends a Swing TableColumn with an editor for its header cell and a flag saying whether that
 * header may be edited at all. copyValues moves the layout and rendering settings of an existing
 * column into one of these columns, so a plain column can be replaced without losing its setup.
 */
package onyx.framework.controls.table.editableheader;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Table column whose header can be edited with its own cell editor.
 */
@SuppressWarnings("serial")
public class EditableHeaderTableColumn extends TableColumn {
	protected TableCellEditor headerEditor;
	/**
	 * Starts true, so a new column's header can be edited until setHeaderEditable(false) is
	 * called.
	 */
	protected boolean isHeaderEditable = true;

	public EditableHeaderTableColumn(TableCellEditor headerEditor) {
		this.headerEditor = headerEditor;
	}

	public void setHeaderEditor(TableCellEditor headerEditor) {
		this.headerEditor = headerEditor;
	}

	public TableCellEditor getHeaderEditor() {
		return headerEditor;
	}

	public void setHeaderEditable(boolean isEditable) {
		isHeaderEditable = isEditable;
	}

	public boolean isHeaderEditable() {
		return isHeaderEditable;
	}

	/** Takes over the settings of another column (model index, sizes, renderers, editor...). */
	public void copyValues(TableColumn base) {
		modelIndex = base.getModelIndex();
		identifier = base.getIdentifier();
		width = base.getWidth();
		minWidth = base.getMinWidth();
		// Goes through the setter, which clamps the value to the column's current minimum and
		// maximum widths; every other field is assigned directly. The header editor and the
		// editable flag are left as they were.
		setPreferredWidth(base.getPreferredWidth());
		maxWidth = base.getMaxWidth();
		headerRenderer = base.getHeaderRenderer();
		headerValue = base.getHeaderValue();
		cellRenderer = base.getCellRenderer();
		cellEditor = base.getCellEditor();
		isResizable = base.getResizable();
	}
}
