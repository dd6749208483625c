package onyx.framework.controls.gridselector;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.SwingConstants;

/**
 * A row or column label of a GridSelector: text aligned in its cell inside optional insets.
 */
public class GridLabelSelectable extends AbstractGridSelectable {

	private String text;
	private int horizontalAlignment;
	private int verticalAlignment;
	private Insets insets = new Insets(0, 0, 0, 0);

	/**
	 * @param horizontalAlignment SwingConstants.LEFT, CENTER or RIGHT
	 * @param verticalAlignment SwingConstants.TOP, CENTER or BOTTOM
	 */
	public GridLabelSelectable(String text, int horizontalAlignment, int verticalAlignment) {
		this.text = text;
		this.horizontalAlignment = horizontalAlignment;
		this.verticalAlignment = verticalAlignment;
	}

	public String getText() {
		return text;
	}

	public void setInsets(int top, int left, int bottom, int right) {
		insets = new Insets(top, left, bottom, right);
	}

	public void paint(Graphics g, int x, int y, int width, int height) {
		if (text == null) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		int left = x + insets.left;
		int w = width - insets.left - insets.right;
		int top = y + insets.top;
		int h = height - insets.top - insets.bottom;
		int textWidth = fm.stringWidth(text);
		int tx;
		if (horizontalAlignment == SwingConstants.RIGHT) {
			tx = left + w - textWidth;
		} else if (horizontalAlignment == SwingConstants.CENTER) {
			tx = left + (w - textWidth) / 2;
		} else {
			tx = left;
		}
		int ty;
		if (verticalAlignment == SwingConstants.TOP) {
			ty = top + fm.getAscent();
		} else if (verticalAlignment == SwingConstants.BOTTOM) {
			ty = top + h - fm.getDescent();
		} else {
			ty = top + (h - fm.getHeight()) / 2 + fm.getAscent();
		}
		g.drawString(text, tx, ty);
	}
}
