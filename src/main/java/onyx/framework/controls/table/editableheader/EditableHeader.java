package onyx.framework.controls.table.editableheader;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.EventObject;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header whose column titles can be edited in place, with the column's header editor
 * (see EditableHeaderTableColumn) or the header's default editor. A finished edit becomes the
 * column's header value.
 */
@SuppressWarnings("serial")
public class EditableHeader extends JTableHeader implements CellEditorListener {
	public final int HEADER_ROW = -10;

	protected int editingColumn = -1;
	protected TableCellEditor cellEditor;
	protected TableCellEditor defaultEditor;
	protected Component editorComp;

	public EditableHeader(TableColumnModel columnModel, TableCellEditor defaultEditor) {
		super(columnModel);
		this.defaultEditor = defaultEditor;
		setReorderingAllowed(false);
	}

	@Override
	public void updateUI() {
		setUI(new EditableHeaderUI());
		resizeAndRepaint();
		invalidate();
	}

	private TableCellEditor editorFor(int index) {
		TableColumn column = columnModel.getColumn(index);
		if (column instanceof EditableHeaderTableColumn) {
			EditableHeaderTableColumn c = (EditableHeaderTableColumn) column;
			if (!c.isHeaderEditable())
				return null;
			if (c.getHeaderEditor() != null)
				return c.getHeaderEditor();
		}
		return defaultEditor;
	}

	public boolean isCellEditable(int index) {
		return getReorderingAllowed() == false && index >= 0 && index < columnModel.getColumnCount()
				&& editorFor(index) != null;
	}

	/** Starts editing the header of the column at index; false if it cannot be edited. */
	public boolean editCellAt(int index, EventObject e) {
		if (cellEditor != null && !cellEditor.stopCellEditing())
			return false;
		if (!isCellEditable(index))
			return false;
		TableCellEditor editor = editorFor(index);
		if (editor == null || !editor.isCellEditable(e))
			return false;
		Object value = columnModel.getColumn(index).getHeaderValue();
		editorComp = editor.getTableCellEditorComponent(getTable(), value, true, HEADER_ROW, index);
		if (editorComp == null)
			return false;
		Rectangle r = getHeaderRect(index);
		editorComp.setBounds(r);
		add(editorComp);
		editorComp.validate();
		cellEditor = editor;
		editingColumn = index;
		editor.addCellEditorListener(this);
		repaint();
		return true;
	}

	public boolean isEditing() {
		return cellEditor != null;
	}

	public Component getEditorComponent() {
		return editorComp;
	}

	public int getEditingColumn() {
		return editingColumn;
	}

	public TableCellEditor getCellEditor() {
		return cellEditor;
	}

	/** Ends editing without taking the value. */
	public void removeEditor() {
		TableCellEditor editor = cellEditor;
		if (editor != null) {
			editor.removeCellEditorListener(this);
			if (editorComp != null)
				remove(editorComp);
			Rectangle r = editingColumn >= 0 && editingColumn < columnModel.getColumnCount()
					? getHeaderRect(editingColumn) : getVisibleRect();
			cellEditor = null;
			editingColumn = -1;
			editorComp = null;
			repaint(r);
		}
	}

	public void editingStopped(ChangeEvent e) {
		TableCellEditor editor = cellEditor;
		if (editor != null) {
			Object value = editor.getCellEditorValue();
			int index = editingColumn;
			removeEditor();
			if (index >= 0 && index < columnModel.getColumnCount())
				columnModel.getColumn(index).setHeaderValue(value);
		}
	}

	public void editingCanceled(ChangeEvent e) {
		removeEditor();
	}

	@Override
	public void columnMarginChanged(ChangeEvent e) {
		if (isEditing())
			cellEditor.cancelCellEditing();
		super.columnMarginChanged(e);
	}

	@Override
	public void columnMoved(TableColumnModelEvent e) {
		if (isEditing())
			cellEditor.cancelCellEditing();
		super.columnMoved(e);
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
		super.columnSelectionChanged(e);
	}
}
