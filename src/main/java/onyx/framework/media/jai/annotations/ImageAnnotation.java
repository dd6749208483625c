package onyx.framework.media.jai.annotations;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;

/**
 * An image placed with its top left corner at (x, y).
 */
public class ImageAnnotation extends Annotation {

	private RenderedImage image;
	private int x;
	private int y;

	public ImageAnnotation(RenderedImage image, int x, int y) {
		super(null);
		this.image = image;
		this.x = x;
		this.y = y;
	}

	public RenderedImage getImage() {
		return image;
	}

	@Override
	public Rectangle getPlacement() {
		// The size comes from the image; its min x, y do not move the area. Example: a 100x50
		// image at (10, 20) covers 10..110 by 20..70.
		return new Rectangle(x, y, image.getWidth(), image.getHeight());
	}

	@Override
	public void paint(Graphics2D g2d) {
		// The image's own origin (min x, y) is moved to the placement corner.
		g2d.drawRenderedImage(image, AffineTransform.getTranslateInstance(x - image.getMinX(), y - image.getMinY()));
	}
}
