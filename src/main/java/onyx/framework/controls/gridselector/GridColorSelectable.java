package onyx.framework.controls.gridselector;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A grid cell filled with one color.
 */
public class GridColorSelectable extends AbstractGridSelectable {

	private Color color;

	public GridColorSelectable(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void paint(Graphics g, int x, int y, int width, int height) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
		paintSelection(g, x, y, width, height);
	}
}
