/*
 * Opens a context menu on the table header on a right-click, with one checkable item per data type
 * for the clicked column and that column's current type ticked. Each item holds this listener so
 * it can reach the owning table and its data set.
 */
package onyx.core.source.variabledata;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class HeaderMouseListener extends MouseAdapter
{
	final VariableDataSetTable owner;

	HeaderMouseListener(VariableDataSetTable variableDataSetTable)
	{
		owner = variableDataSetTable;
	}

	@Override
	public void mousePressed(MouseEvent e) 
	{
		if (e.getButton() == MouseEvent.BUTTON3)
			showHeaderMenu(owner.getColumnModel().getColumnIndexAtX(e.getPoint().x), e.getPoint());
		super.mousePressed(e);
	}

	private void showHeaderMenu(int columnIndex, Point p) 
	{
		JPopupMenu popup = new JPopupMenu();

		for (IVariableDataFactory.Type type : IVariableDataFactory.Type.getAllTypes())
		{
			TypeMenuItem item = new TypeMenuItem(this, type, columnIndex);
			if (type.equals(owner.dataSet.getType(columnIndex)))
				item.setSelected(true);
			else
				item.setSelected(false);
			popup.add(item);
		}

		popup.show(owner.getTableHeader(), p.x, p.y);
	}
}
