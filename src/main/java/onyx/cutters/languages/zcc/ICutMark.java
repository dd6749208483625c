/*
 * Custom cut mark whose image is drawn by an ICutMarkCreator and rebuilt whenever its data or zoom
 * changes. Each rebuild scales the original size and resolution by a zoom factor, asks the creator
 * for a bitmap, and wraps it with a CutFile holding one registration mark at the image centre.
 * getPrintImage follows the same path, using the ratio of target to original resolution as the
 * factor.
 */
package onyx.cutters.languages.zcc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CustomCutMark;
import onyx.core.source.BufferedSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.ui.Zoom;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class ICutMark extends CustomCutMark
{
	private ICutMarkCreator creator;
	private Dimension2D originalSize;
	private Resolution originalRes;
	private Color markColor;
	private Zoom zoom;

	public ICutMark(ISourceImage sourceImage, ICutMarkCreator creator, Dimension2D originalSize, Resolution originalRes, Color markColor, double zoom)
	{
		super(sourceImage);

		this.creator = creator;
		this.originalSize = originalSize;
		this.originalRes = originalRes;
		this.markColor = markColor;
		this.zoom = new Zoom(zoom);
		// Must come after the assignments above, because generating the image reads creator,
		// originalSize, originalRes, markColor and zoom.
		regenerateImage();
	}

	public ICutMark(ICutMark cutMark)
	{
		this(cutMark.getISourceImage(), cutMark.creator, cutMark.originalSize, cutMark.originalRes, cutMark.markColor, cutMark.zoom.getValue());
	}

	public void updateData(ISourceImage sourceImage, ICutMarkCreator creator, Dimension2D originalSize, Resolution originalRes, Color markColor, double zoom)
	{
		setISourceImage(sourceImage);
		this.creator = creator;
		this.originalSize = originalSize;
		this.originalRes = originalRes;
		this.markColor = markColor;
		this.zoom = new Zoom(zoom);
		regenerateImage();
	}

	public ISourceImage getPrintImage(Resolution targetResolution, Rectangle imageClip)
	{
		// The factor on each axis is target over original resolution; for example, 300 over 150
		// gives 2.0, which doubles the mark's pixel size.
		ISourceImage result = generateScaledImage(targetResolution.getResX() / originalRes.getResX(),
							  targetResolution.getResY() / originalRes.getResY());
		if ((imageClip != null) && (result != null))
		{
			// The clip is applied after scaling, so its rectangle is in target-resolution pixels.
			result = new JAISourceImage(result, imageClip);
		}
		return result;
	}

	public void zoomChanged(double zoom)
	{
		this.zoom = new Zoom(zoom);
		// The same zoom is applied to both axes, unlike getPrintImage, which may scale x and y
		// differently.
		setISourceImage(generateScaledImage(zoom, zoom));
	}

	private void regenerateImage()
	{
		zoomChanged(zoom == null ? 1.0 : zoom.getValue());
	}

	private ISourceImage generateScaledImage(double xZoom, double yZoom)
	{
		ISourceImage result = null;

		double preferredWidth = originalSize.getWidth() * xZoom;
		double preferredHeight = originalSize.getHeight() * yZoom;

		// The casts truncate, so a width of 10.7 becomes 10 pixels.
		Dimension preferredSize = new Dimension((int) preferredWidth, (int) preferredHeight);
		BufferedImage markImage = creator.getBufferedImage(preferredSize, markColor, Color.WHITE, xZoom);

		Resolution markRes = Resolution.getResolutionScale(originalRes, xZoom, yZoom);
		// Takes the bitmap's own dimensions rather than preferredSize, so the millimetre size
		// follows what the creator actually returned.
		Dimension imageSize = new Dimension(markImage.getWidth(), markImage.getHeight());
		ImageDimension markImageDimension = new ImageDimension(markRes, imageSize);

		// A single registration mark in the centre of the mark image
		CutFile cutFile = new CutFile();
		cutFile.addRegistrationMark(new CutRegMark(markImageDimension.getWidthmm() / 2,
							   markImageDimension.getHeightmm() / 2,
							   "Onyx"));

		result = new BufferedSourceImage(markImage, markImageDimension, cutFile);

		return result;
	}

	@Override
	public String toString()
	{
		return "ICutMark";
	}
}
