/*
 * Provides a checkable menu entry that, when chosen, sets one column of the owning table's data
 * set to its type. It reads the column's placement rectangle before the type change and writes it
 * back afterwards. It then refreshes the whole table and restores the selected cell.
 */
package onyx.core.source.variabledata;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.TableModelEvent;

/**
 * Type menu item
 */
class TypeMenuItem extends JCheckBoxMenuItem implements ActionListener
{
	IVariableDataFactory.Type type;
	int columnIndex;
	final HeaderMouseListener headerListener;
	
	public TypeMenuItem(HeaderMouseListener headerMouseListener, IVariableDataFactory.Type type, int columnIndex)
	{
		super(type.toString());
		this.headerListener = headerMouseListener;
		this.type = type;
		this.columnIndex = columnIndex;
		this.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Selection is saved first because the refresh below is read by JTable as a structure
		// change, which clears the selection.
		int col = headerListener.owner.getSelectedColumn();
		int row = headerListener.owner.getSelectedRow();
		
		// Read before setType and written back after, so the column keeps the same region across
		// the type change.
		Rectangle region = headerListener.owner.dataSet.getPlacement(columnIndex);

		headerListener.owner.dataSet.setType(columnIndex, type);

		headerListener.owner.dataSet.setPlacement(columnIndex, region, true);
		headerListener.owner.tableChanged(new TableModelEvent(headerListener.owner.getModel(), TableModelEvent.ALL_COLUMNS));
		headerListener.owner.changeSelection(row, col, false, false);
	}
}
