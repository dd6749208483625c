package onyx.core.source.variabledata.ui;

/**
 * Told when another cell (record row, data column) of the variable data is selected.
 */
public interface ISelectionChangedListener {

    void selectionChanged(int rowIndex, int columnIndex);
}
