package onyx.framework.controls.gridselector;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Selection state shared by the cells; a selected cell is framed in its selection color and a
 * cell in cap range gets a thin frame.
 */
abstract class AbstractGridSelectable implements IGridSelectable {

	private boolean selected;
	private boolean inCapRange;
	protected Color selectionColor = Color.BLACK;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isInCapRange() {
		return inCapRange;
	}

	public void setInCapRange(boolean inCapRange) {
		this.inCapRange = inCapRange;
	}

	public void setSelectionColor(Color color) {
		selectionColor = color;
	}

	/** Draws the selection frame over the painted cell. */
	protected void paintSelection(Graphics g, int x, int y, int width, int height) {
		if (selected) {
			g.setColor(selectionColor);
			g.drawRect(x, y, width - 1, height - 1);
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
			g.drawRect(x + 2, y + 2, width - 5, height - 5);
		} else if (inCapRange) {
			g.setColor(selectionColor);
			g.drawRect(x, y, width - 1, height - 1);
		}
	}
}
