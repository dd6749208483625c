package onyx.framework.controls.table;

import java.util.Collection;

import javax.swing.table.AbstractTableModel;

/**
 * This should be extended to provide a model which consists of check boxes
 * either in general or in a specified column or columns. However, implementing this class, at minimum, will
 * always guarantee a {@link CheckBoxTable} is loaded properly.
 * @see BasicCheckBoxTableModel
 */
public abstract class CheckBoxTableModel extends AbstractTableModel
{
	/**
	 * Called when a global check box is clicked in the {@link CheckBoxTable}. Typically,
	 * this will set all cells in a specified column to be either true or false depending on the column and what
	 * the current configuration of the checks  are.
	 * @param column the column to select on.
	 */
	public abstract void doGlobalSelection(int column);
	/**
	 * Returns whether all, none, or some of the cells in the specified column
	 * are marked. 
	 * @param column The column to check.
	 */
	public abstract GlobalSelectState getGlobalSelectionState(int column);
	/**
	 * Determines which columns are accessed by global selectors. Typically, this is useful when an ability to select/de-select all is used.
	 * This class should return the column indices where such global selection is activated by clicking on the column header.
	 */
	public abstract Collection<Integer> getGlobalSelectionColumns();


	/** How many rows of a column are checked. */
	public enum GlobalSelectState
	{
		NONE_SELECTED, SOME_SELECTED, ALL_SELECTED
	}
}
