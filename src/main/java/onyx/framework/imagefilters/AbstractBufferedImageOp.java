package onyx.framework.imagefilters;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;

public abstract class AbstractBufferedImageOp implements BufferedImageOp{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
		if (destCM == null) {
			destCM = src.getColorModel();
		}
		// The new image has the source's width and height but a fresh, empty raster.
		return new BufferedImage(destCM, destCM.createCompatibleWritableRaster(
				src.getWidth(), src.getHeight()), destCM
				.isAlphaPremultiplied(), null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		return new Rectangle(0, 0, src.getWidth(), src.getHeight());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		if (dstPt == null) {
			dstPt = new Point2D.Double();
		}
		// Identity mapping: filters using this base class never move pixels.
		dstPt.setLocation(srcPt.getX(), srcPt.getY());
		return dstPt;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RenderingHints getRenderingHints() {
		return null;
	}

	/**
	 * Gets rgbs array. Int RGB/ARGB images are read directly from the raster.
	 * 
	 * @param src
	 *            a source image
	 * @param x
	 *            left of the region
	 * @param y
	 *            top of the region
	 * @param w
	 *            width of the region
	 * @param h
	 *            height of the region
	 * @param rgbs
	 *            array to fill, or null
	 * @return rgbs array
	 */
	public int[] getRGB(BufferedImage src, int x, int y, int w, int h, int[] rgbs) {
		int type = src.getType();
		if (type == BufferedImage.TYPE_INT_ARGB
				|| type == BufferedImage.TYPE_INT_RGB) {
			// For int-packed types the raster's data elements are already packed pixel ints, so
			// this skips per-pixel colour-model conversion. rgbs must then be null or hold at
			// least w*h ints.
			return (int[])src.getRaster().getDataElements(x, y, w, h, rgbs);
		}
		// Other types convert through the colour model into default ARGB, with a row stride of w.
		return src.getRGB(x, y, w, h, rgbs, 0, w);
	}

	/**
	 * Sets rgbs array. Int RGB/ARGB images are written directly to the raster.
	 * 
	 * @param src
	 *            a source image
	 * @param x
	 *            left of the region
	 * @param y
	 *            top of the region
	 * @param w
	 *            width of the region
	 * @param h
	 *            height of the region
	 * @param rgbs
	 *            pixels to write
	 */
	public void setRGB(BufferedImage src, int x, int y, int w, int h, int[] rgbs) {
		int type = src.getType();
		if (type == BufferedImage.TYPE_INT_ARGB
				|| type == BufferedImage.TYPE_INT_RGB) { 
			// Writes the ints unchanged as raw pixel data; for TYPE_INT_RGB an alpha byte is
			// ignored.
			src.getRaster().setDataElements(x, y, w, h, rgbs);
		} else {
			src.setRGB(x, y, w, h, rgbs, 0, w);
		}
	}
}
