/*
 * Adapts an IVariableDataSet to a Swing table model and registers itself as the data set's change
 * listener, so every data set change is passed on as a table event. Headers show the column's type
 * name, or the column number when the type is null, and every cell is editable.
 */
package onyx.core.source.variabledata;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class VariableDataSetTableModel extends AbstractTableModel implements IVariableDataSet.ChangeListener
{
	private IVariableDataSet dataSet;
	
	public VariableDataSetTableModel(IVariableDataSet dataSet)
	{
		super();
		this.dataSet = dataSet;
		this.dataSet.addChangeListener(this);
	}
	
	@Override
	public String getColumnName(int col) 
	{
		IVariableDataFactory.Type type = dataSet.getType(col);
		if (type != null)
			return type.toString();
		else
			return "" + col;
	}
	
	@Override
	public int getRowCount() 
	{
		// At least ten rows are shown, otherwise one more than the data set holds, leaving a blank
		// row to type into; for example 4 rows give 10, 9 give 10 and 12 give 13.
		return this.dataSet.getRowCount() < 9 ? 10 : this.dataSet.getRowCount() + 1;
	}
	
	@Override
	public int getColumnCount() 
	{
		return this.dataSet.getColumnCount();
	}
	
	@Override
	public Object getValueAt(int row, int col) 
	{
		// The data set takes the column first, then the row.
		return this.dataSet.getValue(col, row);
	}

	@Override
	public boolean isCellEditable(int row, int col) 
	{
		return true;
	}

	@Override
	public void setValueAt(Object value, int row, int col) 
	{
		// Only String values are stored; other values are dropped without an event.
		if (value instanceof String)
		{
			this.dataSet.setValue(col, row, (String)value, true);
			fireTableDataChanged();
		}
	}

	@Override
	public void dataSetChanged(IVariableDataSet dataSet)
	{
		// ALL_COLUMNS is -1, the header-row value, so listening tables treat this as a structure
		// change.
		this.fireTableChanged(new TableModelEvent(this, TableModelEvent.ALL_COLUMNS));
	}
}
