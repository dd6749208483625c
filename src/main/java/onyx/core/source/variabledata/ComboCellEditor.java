/*
 * Supplies the header cell editor for the variable-data table: a non-focusable combo box listing
 * every data type, whose action and popup events go to the owning table. When editing starts, the
 * box is set to the column's current type with the owner's updating flag raised, so the owner's
 * actionPerformed skips that selection and only a user pick changes the data set.
 */
package onyx.core.source.variabledata;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import onyx.framework.controls.comboboxes.WideComboBox;

class ComboCellEditor extends AbstractCellEditor implements
		TableCellEditor {
	private WideComboBox box = new WideComboBox(IVariableDataFactory.Type
			.getAllTypes().toArray());
	DefaultCellEditor editor;
	final VariableDataSetTable owner;

	public ComboCellEditor(VariableDataSetTable variableDataSetTable) {
		owner = variableDataSetTable;
		box.setFocusable(false);
		box.addActionListener(owner);
		box.addPopupMenuListener(owner);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// If no item equals the column's type, the box keeps whatever it selected last.
		for (int i = 0; i < box.getItemCount(); i++) {
			if (box.getItemAt(i).equals(owner.dataSet.getType(column))) {
				owner.updating = true;
				box.setSelectedIndex(i);
				owner.updating = false;
				break;
			}
		}
		return box;
	}

	@Override
	public Object getCellEditorValue() {
		return box.getSelectedItem();
	}
}
