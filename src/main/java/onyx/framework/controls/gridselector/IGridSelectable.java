package onyx.framework.controls.gridselector;

import java.awt.Graphics;

/**
 * A cell of a GridSelector: it paints itself into the rectangle it is given and remembers
 * whether it is selected and, in cap selection, whether it lies in the capped range.
 */
public interface IGridSelectable {

	boolean isSelected();

	void setSelected(boolean selected);

	boolean isInCapRange();

	void setInCapRange(boolean inCapRange);

	void paint(Graphics g, int x, int y, int width, int height);
}
