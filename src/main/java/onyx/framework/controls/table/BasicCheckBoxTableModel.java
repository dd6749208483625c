package onyx.framework.controls.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * The {@link BasicCheckBoxTableModel} implements a {@link CheckBoxTableModel}
 * with the assumption that the first column contains booleans and will be
 * treated as the check box column. An {@link ArrayList} is used to hold the
 * index/boolean relationship. This can be used with a small fraction of code by
 * just overriding the getColumnCount, getColumnName, isCellEditable, getValueAt, and
 * setValueAt methods.
 */
public abstract class BasicCheckBoxTableModel extends CheckBoxTableModel
{
	protected ArrayList<Boolean> boolVals=new ArrayList<Boolean>();

	@Override
	/**
	 * Called when the global check box is clicked. For a general implementation, this will alter
     * the status of all cells in the check box column, setting all to true if none or only some are true,
     * or setting all to false if all are true.
	 */
	public void doGlobalSelection(int column)
	{
		GlobalSelectState state=getGlobalSelectionState(column);
		// Only an all-true column flips to false; a partial or all-false column becomes all true.
		boolean changeToValue= (state == GlobalSelectState.NONE_SELECTED || 
								state == GlobalSelectState.SOME_SELECTED);
		for (int i=0;i<boolVals.size();i++)
		{
			boolVals.set(i, changeToValue);
			// The stored value and the subclass's cell are both updated, so setValueAt must accept
			// a Boolean for this column.
			setValueAt(changeToValue, i, column);
		}
	}

	/**
	 * Loops through the stored check values to determine whether all, none, or some of the checks
	 * are marked. For a general implementation, this means whether all cells in the check box column
	 * are true (all marked), none are true (none marked), or a mixture (some marked).
	 * @param column The column to check.
	 */
	@Override
	public GlobalSelectState getGlobalSelectionState(int column)
	{
		boolean hasTrue=false;
		boolean hasFalse=false;
		for (boolean b : boolVals)
		{
			if (b)
			{
				hasTrue=true;
			}
			else
			{
				hasFalse=true;
			}
		}
		// An empty list leaves both flags false and falls through to SOME_SELECTED.
		if (hasTrue && !hasFalse)
		{
			return GlobalSelectState.ALL_SELECTED;
		}
		else if (!hasTrue && hasFalse)
		{
			return GlobalSelectState.NONE_SELECTED;
		}
		else
		{
			return GlobalSelectState.SOME_SELECTED;
		}
	}

	@Override
	/**
	 * Returns a collection which contains only the first column.
	 */
	public Collection<Integer> getGlobalSelectionColumns()
	{
		LinkedList<Integer> list=new LinkedList<Integer>();
		list.add(0);
		return list;
	}

	@Override
	/**
	 * Gets the class of the value in the first row of the specified column.
	 */
	public Class<?> getColumnClass(int col)
	{
		// Uses the value in row 0, so an empty table or a null in row 0 throws here, and every row
		// in a column must share that class.
		return getValueAt(0, col).getClass();
	}

	@Override
	public int getRowCount()
	{
		// The row count follows boolVals, so subclasses must keep it the same length as their
		// data.
		return boolVals.size();
	}

	@Override
	public abstract int getColumnCount();

	@Override
	public abstract String getColumnName(int col) ;

	@Override
	public abstract boolean isCellEditable(int row, int col) ;

	@Override
	public abstract void setValueAt(Object obj, int row, int col);

	@Override
	public abstract Object getValueAt(int row, int col);
	
	
}
