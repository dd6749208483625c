package onyx.framework.controls;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel with an image as its background: centered, scaled to the panel or tiled over it, drawn
 * with the given opacity.
 */
@SuppressWarnings("serial")
public class ImagePanel extends JPanel
{
	public enum DisplayType
	{
		CENTERED, SCALED, TILED
	}

	private Image image;
	private DisplayType displayType;
	private float alpha;

	/**
	 * @param alpha opacity of the image, 0..1
	 */
	public ImagePanel(Image image, DisplayType displayType, float alpha)
	{
		this.image = image;
		this.displayType = displayType;
		this.alpha = alpha;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// The background, painted only when opaque, goes under the image.
		super.paintComponent(g);
		if (image == null)
			return;
		// With this panel as observer, the size is -1 until the image has loaded. Nothing is drawn
		// then, and the panel repaints when loading finishes.
		int iw = image.getWidth(this);
		int ih = image.getHeight(this);
		if (iw <= 0 || ih <= 0)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		// Alpha is clamped because AlphaComposite.getInstance rejects values outside 0..1.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
		switch (displayType)
		{
		case SCALED:
			g2.drawImage(image, 0, 0, getWidth(), getHeight(), this);
			break;
		case TILED:
			// Tiles start at the top-left; the last row and column are cut off at the panel edge.
			for (int y = 0; y < getHeight(); y += ih)
				for (int x = 0; x < getWidth(); x += iw)
					g2.drawImage(image, x, y, this);
			break;
		default:
			// For a panel 300 px wide and an image 100 px wide, x is 100. An image larger than the
			// panel gets a negative offset and is cropped equally on both sides.
			g2.drawImage(image, (getWidth() - iw) / 2, (getHeight() - ih) / 2, this);
		}
		g2.dispose();
	}
}
