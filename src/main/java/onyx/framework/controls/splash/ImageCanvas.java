package onyx.framework.controls.splash;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Canvas that paints one image at its top left corner.
 */
@SuppressWarnings("serial")
public class ImageCanvas extends Canvas
{
	private Image image;

	public ImageCanvas(Image image)
	{
		this.image = image;
	}

	@Override
	public Dimension getPreferredSize()
	{
		if (image == null)
			return new Dimension(0, 0);
		return new Dimension(Math.max(0, image.getWidth(this)), Math.max(0, image.getHeight(this)));
	}

	@Override
	public void paint(Graphics g)
	{
		if (image != null)
			g.drawImage(image, 0, 0, this);
	}

	@Override
	public void update(Graphics g)
	{
		paint(g);
	}
}
