/*
 * Produces a registration mark image for the Elitron cutter by asking an ElitronMarkCreator to
 * draw its shape at a size scaled from the stored original size. The constructor and updateData
 * store the drawing inputs and then call regenerateImage, which draws at the current zoom and
 * installs the result as the mark's source image. getPrintImage instead scales by the ratio of
 * target to original resolution, leaving the displayed image untouched. Every generated image
 * carries a CutFile with one registration mark at its centre.
 */
package onyx.cutters.elitron;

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

public class ElitronMark extends CustomCutMark
{
    private ElitronMarkCreator creator;
    private Dimension2D originalSize;
    private Resolution originalRes;
    private Color markColor;
    private Zoom zoom;

    /**
     * Constructor
     * 
     */
    public ElitronMark(ISourceImage sourceImage, ElitronMarkCreator creator, 
                                Dimension2D originalSize, Resolution originalRes, 
                                Color markColor, double zoom)
    {
        super(sourceImage);
        this.creator = creator;
        this.originalSize = originalSize;
        this.originalRes = originalRes;
        this.markColor = markColor;
        this.zoom = new Zoom(zoom);
        
        // Must run after every field is set, since the drawing reads all of them.
        regenerateImage();
    }
    
    /**
     * Copy constructor.
     * @param mark
     */
    public ElitronMark(ElitronMark mark)
    {
    	// The copy shares the creator, size, resolution and colour objects with the original and
    	// redraws its own image.
    	this(mark.getISourceImage(), mark.creator, 
    		 mark.originalSize, mark.originalRes, 
    		 mark.markColor, 
    		 mark.zoom.getValue());
    }
    
    /**
     * Update the data.
     * @param sourceImage
     * @param creator
     * @param originalSize
     * @param originalRes
     * @param markColor
     * @param zoom
     */
    public void updateData(ISourceImage sourceImage, ElitronMarkCreator creator, 
            		   Dimension2D originalSize, Resolution originalRes, 
            		   Color markColor, double zoom)
	{
		this.setISourceImage(sourceImage);
		this.creator        = creator;
		this.originalSize   = originalSize;
		this.originalRes    = originalRes;
		this.markColor      = markColor;
		this.zoom           = new Zoom(zoom);
		
		regenerateImage();
	}
    
    public ISourceImage getPrintImage(Resolution targetRes, Rectangle desiredSize)
    {
        // Scale per axis is target over original resolution; a target of 300 against an original
        // of 150 doubles a 20-wide mark to 40.
        ISourceImage result = generateScaledImage(targetRes.getResX() / originalRes.getResX(),
                                                  targetRes.getResY() / originalRes.getResY());
        // The image is wrapped in a JAISourceImage only when a size was requested.
        if ( desiredSize != null && result != null )
        {
            result = new JAISourceImage(result, desiredSize);
        }
        return result;
    }
    
    public void zoomChanged(double newZoom)
    {
        zoom = new Zoom(newZoom);
        // The same zoom scales both axes.
        setISourceImage(generateScaledImage(newZoom, newZoom));
    }
    
    private void regenerateImage()
    {
        // zoom is set before every call here, so the 1.0 fallback applies only if it is null.
        zoomChanged(zoom==null ? 1.0 : zoom.getValue());
    }
    
    private ISourceImage generateScaledImage(double scaleX, double scaleY)
    {
        double scaledWidth = originalSize.getWidth() * scaleX;
        double scaledHeight = originalSize.getHeight() * scaleY;
        // Casting truncates, so a scaled width of 10.9 gives 10.
        Dimension size = new Dimension((int)scaledWidth, (int)scaledHeight);
        // White background; the horizontal scale is also passed as the zoom that scales the stroke
        // width.
        BufferedImage cutMarkImage = creator.getBufferedImage(size, markColor, Color.WHITE, scaleX);
        Resolution scaledRes = Resolution.getResolutionScale(originalRes, scaleX, scaleY);
        // Taken from the drawn image rather than the requested size, because the creator sizes the
        // image from its shapes' bounds.
        Dimension s = new Dimension(cutMarkImage.getWidth(), cutMarkImage.getHeight()); 
        ImageDimension sourceDims = new ImageDimension(scaledRes, s);
        CutFile cutFile = new CutFile();
        // Half the width and half the height in millimetres put the mark at the image centre.
        cutFile.addRegistrationMark(new CutRegMark(sourceDims.getWidthmm() / 2,
        		sourceDims.getHeightmm() / 2, "Onyx"));
        return new BufferedSourceImage(cutMarkImage, sourceDims, cutFile);
    }
}
