/*
 * Draws a column header as a combo box showing that column's data type; addColumn gives each
 * column its own instance. The first call fills the box with all types, and later calls only move
 * the selection to the column's type before the tooltip is set to the selected item's text.
 */
package onyx.core.source.variabledata;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ComboTableHeaderRenderer extends JComboBox implements
		TableCellRenderer {
	final VariableDataSetTable owner;

	ComboTableHeaderRenderer(VariableDataSetTable variableDataSetTable) {
		owner = variableDataSetTable;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// On the first fill the default combo model selects the first item added, so a selection
		// exists whenever at least one type exists; a later call that finds no match keeps the
		// previous selection.
		if (this.getItemCount() >= 1) {
			for (int i = 0; i < this.getItemCount(); i++) {
				IVariableDataFactory.Type type = (IVariableDataFactory.Type) this
						.getItemAt(i);
				if (type.equals(owner.dataSet.getType(column))) {
					this.setSelectedItem(type);
					break;
				}
			}
		} else {
			for (IVariableDataFactory.Type type : IVariableDataFactory.Type.getAllTypes()) {
				this.addItem(type);
				if (type.equals(owner.dataSet.getType(column))){
					this.setSelectedItem(type);
				}
					
			}
		}
		this.setToolTipText(getSelectedItem().toString());
		return this;
	}
}
