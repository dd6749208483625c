/*
 * Wraps a barcode cut mark around a BarcodeCreator, rebuilding its displayed image whenever the
 * zoom changes. The constructor and updateData store the creator, resolution and rotate flag, then
 * call zoomChanged, which renders the on-screen image. getPrintImage renders a separate image at
 * the requested resolution instead of reusing the on-screen one, and can crop it.
 */
package onyx.cutters.languages.zcc;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;

import onyx.core.cutter.CustomCutMark;
import onyx.core.source.BufferedSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.barcode.BarcodeCreator;
import onyx.framework.ui.Zoom;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Cut mark showing the job's barcode, rendered by a BarcodeCreator (the twin of ICutMark for
 * barcodes). The top barcode is drawn as is, the bottom one rotated.
 */
public class ICutBarcode extends CustomCutMark
{
	private BarcodeCreator creator;
	private Dimension2D originalSize;
	private Resolution originalRes;
	private boolean rotate;
	private Zoom zoom;

	public ICutBarcode(ISourceImage sourceImage, BarcodeCreator creator, Dimension2D originalSize, Resolution originalRes, boolean rotate, double zoom)
	{
		super(sourceImage);
		// updateData overwrites the image just given to super with one generated from the creator,
		// which may be null.
		updateData(sourceImage, creator, originalSize, originalRes, rotate, zoom);
	}

	public void updateData(ISourceImage sourceImage, BarcodeCreator creator, Dimension2D originalSize, Resolution originalRes, boolean rotate, double zoom)
	{
		setISourceImage(sourceImage);
		this.creator = creator;
		this.originalSize = originalSize;
		this.originalRes = originalRes;
		this.rotate = rotate;
		// Must come after the fields above are set, since rendering reads creator, rotate and
		// originalRes.
		zoomChanged(zoom);
	}

	/** Renders at the target resolution; the clip is applied in target pixels. */
	public ISourceImage getPrintImage(Resolution targetResolution, Rectangle imageClip)
	{
		ISourceImage result = generateImage(targetResolution);
		// A null render is passed through unclipped, so callers can get null.
		if ((imageClip != null) && (result != null))
		{
			result = new JAISourceImage(result, imageClip);
		}
		return result;
	}

	public void zoomChanged(double zoom)
	{
		this.zoom = new Zoom(zoom);
		// The on-screen image is regenerated from the creator at a resolution derived from
		// originalRes and the zoom on both axes.
		setISourceImage(generateImage(Resolution.getResolutionScale(originalRes, zoom, zoom)));
	}

	private ISourceImage generateImage(Resolution res)
	{
		// A null image from the creator yields a null source image.
		BufferedImage image = creator.getAsBufferedImage(rotate, res);
		if (image == null)
			return null;
		Dimension imageSize = new Dimension(image.getWidth(), image.getHeight());
		// The pixel size and the render resolution together give the image's physical dimension.
		return new BufferedSourceImage(image, new ImageDimension(res, imageSize));
	}

	@Override
	public String toString()
	{
		return "ICutBarcode";
	}
}
