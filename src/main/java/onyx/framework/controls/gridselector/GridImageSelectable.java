package onyx.framework.controls.gridselector;

import java.awt.Graphics;
import java.awt.Image;

/**
 * A grid cell showing an image scaled to the cell.
 */
public class GridImageSelectable extends AbstractGridSelectable {

	private Image image;

	public GridImageSelectable(Image image) {
		this.image = image;
	}

	public void paint(Graphics g, int x, int y, int width, int height) {
		if (image != null) {
			g.drawImage(image, x, y, width, height, null);
		}
		paintSelection(g, x, y, width, height);
	}
}
