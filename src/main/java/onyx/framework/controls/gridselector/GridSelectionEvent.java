package onyx.framework.controls.gridselector;

import java.util.EventObject;

/**
 * The cell of a GridSelector that was clicked, with its row and column.
 */
@SuppressWarnings("serial")
public class GridSelectionEvent extends EventObject {

	private final IGridSelectable selectable;
	private final int row;
	private final int column;

	public GridSelectionEvent(Object source, IGridSelectable selectable, int row, int column) {
		super(source);
		this.selectable = selectable;
		this.row = row;
		this.column = column;
	}

	public IGridSelectable getSelectable() {
		return selectable;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
