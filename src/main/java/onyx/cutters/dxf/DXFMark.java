/*
 * Represents a custom cut mark whose image is drawn on demand by a DXFMarkCreator, not loaded from
 * a file. The constructors and updateData store the creator, base size, base resolution, colour
 * and zoom, then call regenerateImage, which renders the on-screen image at the current zoom.
 * getPrintImage renders the same mark again at the ratio of the print resolution to the base
 * resolution and can crop it. Each render goes through generateScaledImage, which wraps the pixels
 * with a resolution-aware dimension and a cut file holding one registration mark at the image
 * centre.
 */
package onyx.cutters.dxf;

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

public class DXFMark extends CustomCutMark
{

	private DXFMarkCreator creator;
	
	/**
	 * Base size and resolution at scale 1; each render multiplies this size by the requested
	 * scale.
	 */
	private Dimension2D originalSize;
	private Resolution originalRes;
	private Color markColor;
	private Zoom zoom;
	
	public DXFMark(ISourceImage image, DXFMarkCreator creator, Dimension2D originalSize, Resolution originalRes, Color markColor, double zoom)
	{
		super(image);
		this.creator = creator;
		this.originalSize = originalSize;
		this.originalRes = originalRes;
		this.markColor = markColor;
		this.zoom = new Zoom(zoom);
		
		regenerateImage();
	}
	
	public DXFMark(DXFMark mark)
	{
		// The same creator, size, resolution and colour objects are passed on, not duplicated, but
		// the copy renders its own image.
		this(mark.getISourceImage(), mark.creator, mark.originalSize, mark.originalRes, mark.markColor, mark.zoom.getValue());
	}

	public void updateData(ISourceImage image, DXFMarkCreator creator, Dimension2D originalSize, Resolution originalRes, Color markColor, double zoom)
	{
		setISourceImage(image);
		this.creator = creator;
		this.originalSize = originalSize;
		this.originalRes = originalRes;
		this.markColor = markColor;
		this.zoom = new Zoom(zoom);
		
		regenerateImage();
	}
	
	public ISourceImage getPrintImage(Resolution res, Rectangle sourceRegion)
	{
		ISourceImage image;
		// The scale per axis is the print resolution over the base resolution, so a print
		// resolution twice the base one renders the mark at twice its base pixel size.
		image = generateScaledImage(res.getResX()/originalRes.getResX(), res.getResY()/originalRes.getResY());
		
		// The crop is applied only when a region is given and rendering produced an image.
		if (sourceRegion != null && image != null) 
			image = new JAISourceImage(image, sourceRegion);
		
		return image;
	}
	
	/**
	 * Stores the zoom and replaces the displayed source image with a render at that zoom on both
	 * axes.
	 */
	public void zoomChanged(double zoom)
	{
		this.zoom = new Zoom(zoom);
		setISourceImage(generateScaledImage(zoom, zoom));
	}
	
	private void regenerateImage()
	{
		// Falls back to 1.0 when no zoom has been set yet.
		zoomChanged(zoom == null ? 1.0 : zoom.getValue());
	}
	
	
	private ISourceImage generateScaledImage(double scaleX, double scaleY)
	{
		double newWidth = originalSize.getWidth() * scaleX;
		double newHeight = originalSize.getHeight() * scaleY;
		
		// The cast truncates, so a 100 x 50 base at scale 1.5 becomes 150 x 75, and 101 x 51 at
		// 1.5 gives 151 x 76.
		Dimension newImageSize = new Dimension((int)newWidth, (int)newHeight);
		// scaleX is passed as the creator's zoom, so only the horizontal scale affects the stroke
		// width.
		BufferedImage image = creator.getBufferedImage(newImageSize, markColor, Color.WHITE, scaleX);
		Resolution newRes = Resolution.getResolutionScale(originalRes, scaleX, scaleY);
		Dimension pixelSize = new Dimension(image.getWidth(), image.getHeight());
		ImageDimension dimension = new ImageDimension(newRes, pixelSize);
		
		CutFile cutFile = new CutFile();
		// The centre is in millimetres and truncated to int for the registration mark.
		double centerX = dimension.getWidthmm() / 2;
		double centerY = dimension.getHeightmm() / 2;
		cutFile.addRegistrationMark(new CutRegMark((int) centerX, (int) centerY, "Onyx"));
		
		BufferedSourceImage bufferedSourceImage = new BufferedSourceImage(image, dimension, cutFile);
		
		return bufferedSourceImage;
	}


}
