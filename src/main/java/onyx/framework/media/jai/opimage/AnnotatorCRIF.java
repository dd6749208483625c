/*
 * Builds the image for the "Annotator" operation: create checks the sources and the object
 * parameters, settles an ImageLayout and a fill color, and hands them all to a new
 * AnnotatorOpImage. The layout comes from the ImageLayout rendering hint when there is one,
 * otherwise from the first source. layoutHelper then leaves its color model in an Onx color space,
 * opaque and byte-typed. fillColorHelper stretches the fill color to the layout's band count.
 * Parameter slots are 0 fill color, 1 page size in pixels, 2 tile size, 3 placeables and 4 source
 * placements.
 */
package onyx.framework.media.jai.opimage;

import com.sun.media.jai.opimage.RIFUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.jai.CRIFImpl;
import javax.media.jai.ImageLayout;

import onyx.framework.color.colorspace.CMYColorSpace;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;

public class AnnotatorCRIF extends CRIFImpl
{
	public AnnotatorCRIF()
	{
		super("Annotator");
	}

	public RenderedImage create(ParameterBlock parameterBlock, RenderingHints renderingHints)
	{

		// sources
		Vector sources = parameterBlock.getSources();
		// Every source must be a RenderedImage, and the first offending index is named in the
		// exception.
		for (int ii = 0; ii < sources.size(); ii++)
		{
			if (!(sources.get(ii) instanceof RenderedImage))
			{
				throw new IllegalArgumentException("source" + ii + " has invalid type.  Expected RenderedImage.");
			}
		}

		// Page size is passed on without a check and may be null; tile size and placeables default
		// to 64 and an empty list when null.
		Dimension pageSizeInPixels = (Dimension) parameterBlock.getObjectParameter(1);		 
		Integer tileSize = (Integer) parameterBlock.getObjectParameter(2);
		if (tileSize == null) {
			tileSize = 64;
		}
        		 
		Collection placeables = 
			(Collection) parameterBlock.getObjectParameter(3);
		if (placeables == null) {
			placeables = new LinkedList<>();
		}
		
		Point[] sourcePlacements = (Point[]) parameterBlock.getObjectParameter(4);
		if (sourcePlacements != null) {
			// Placements must pair one-to-one with sources or be the single point (0,0). With
			// three sources, three points or a lone (0,0) pass, but two points or a lone (5,5) are
			// rejected. A null array skips the check.
			if (sourcePlacements.length != sources.size() && (sourcePlacements.length != 1 ||
				!sourcePlacements[0].equals(new Point(0,0)))) {
				throw new IllegalArgumentException(
						 		"invalid paramenter 'sourcePlacements'.  Expected same number as sources or a single point at 0,0.");
			}			
		}
		
		// imageLayout
        ImageLayout imageLayout = RIFUtil.getImageLayoutHint(renderingHints);
		// Without sources the layout hint is the only place to learn bands and color model, so at
		// least one of the two is required.
		if (sources.size() == 0 && imageLayout == null)
			throw new IllegalArgumentException(
					"invalid parameterBlock: no source(s)" +
							" or layout from RendereingHints available");
        // After this call the layout holds both a color model and a sample model, so the band
        // count below can be read from it.
        imageLayout = layoutHelper(sources, imageLayout);

        
		// fill color
        int numBands = imageLayout.getSampleModel(null).getNumBands();
		Number[] fc = (Number[]) parameterBlock.getObjectParameter(0);
		// A fill color may have fewer values than bands, since the helper pads it, but never more.
		if (fc != null && fc.length > numBands) {
			throw new IllegalArgumentException(
					 		"invalid paramenter 'fillColor'.  Number of bands exceeds page layout SampleModel.");			
		}
		Number[] fillColor = fillColorHelper(fc, numBands);

        /*
         *  Return the image
         */
		return new AnnotatorOpImage(	sources, imageLayout,							  
																 fillColor, pageSizeInPixels,
																 tileSize, sourcePlacements, placeables,
																 renderingHints);
	}

	/**
	 * Returns true only when every parameter in the block is a non-null Integer; a block with no
	 * parameters passes.
	 */
	protected static boolean validateParameters(ParameterBlock pb)
	{

		for (int ii = 0; ii < pb.getNumParameters(); ii++)
		{
			Object paramObj = pb.getObjectParameter(ii);
			if (paramObj == null)
			{
				return false;
			}
			else if (paramObj instanceof Integer == false)
			{
				return false;
			}
		}

		return true;
	}

    /**
     * Helper method to examine/validate layout settings.
     */
    private static ImageLayout layoutHelper(Vector sources, ImageLayout layout) 
    {
        // source
        if (sources.size() == 0 && layout == null)
            throw new IllegalArgumentException("no source(s) or layout available");

        // source
        RenderedImage source = null;
        if (sources.size() != 0) {
            source = ((RenderedImage)sources.get(0));
            if (source == null) {
                throw new IllegalArgumentException("no source available");
            }
        } 

        // Derive the layout, color model and sample model; the layout hint
        // takes precedence, the source fills in what it lacks
        SampleModel sampleModel;
        ColorModel colorModel;
        // With no hint, both models come from the source, which the check above guarantees exists.
        // With a hint, it is cloned so the caller's object stays unchanged, and the source only
        // fills the models the hint lacks.
        if (layout == null) {
            layout = new ImageLayout();
            sampleModel = source.getSampleModel();
            colorModel = source.getColorModel();
        } else {
            layout = (ImageLayout)layout.clone();
            sampleModel = layout.getSampleModel(null);
            colorModel = layout.getColorModel(null);
            if (sources.size() != 0) {
                if (sampleModel == null) {
                    sampleModel = source.getSampleModel();
                }
                if (colorModel == null) {
                    colorModel = source.getColorModel();
                }
            }
        }
       
        // A standard color space is swapped for the Onx space of the same type (CMYK, RGB or CMY).
        // The new model keeps the premultiplied and transparency settings but forces byte samples;
        // any other type is rejected.
        if (! (colorModel.getColorSpace() instanceof OnxColorSpace)) {
        	
        	switch (colorModel.getColorSpace().getType())
        		{
        	    case ColorSpace.TYPE_CMYK:
            		colorModel = new ComponentColorModel(
            				new CMYKColorSpace(), 
            				false, 
            				colorModel.isAlphaPremultiplied(), 
            				colorModel.getTransparency(),
            				DataBuffer.TYPE_BYTE);        	    
            		break;
        	    case ColorSpace.TYPE_RGB:
            		colorModel = new ComponentColorModel(
            				new RGBColorSpace(), 
            				false, 
            				colorModel.isAlphaPremultiplied(), 
            				colorModel.getTransparency(),
            				DataBuffer.TYPE_BYTE);
            		break;
        	    case ColorSpace.TYPE_CMY:
            		colorModel = new ComponentColorModel(
            				new CMYColorSpace(), 
            				false, 
            				colorModel.isAlphaPremultiplied(), 
            				colorModel.getTransparency(),
            				DataBuffer.TYPE_BYTE);
            		break;
        	    default: throw new IllegalArgumentException(
                        "layout has an unsupported ColorSpace.  Must convert to OnxColorSpace.");
            }
        }
        // Alpha is dropped by rebuilding an opaque model in the same color space and transfer
        // type, so the page carries no alpha band.
        if (colorModel.hasAlpha()) {
        	ColorSpace cs = colorModel.getColorSpace();
    		colorModel = new ComponentColorModel(
    				cs,
    				false,
    				false,
    				ComponentColorModel.OPAQUE,
    				colorModel.getTransferType());
    			}

        // Only models that were already in an Onx space can reach this point without byte samples.
        if (colorModel.getTransferType() != DataBuffer.TYPE_BYTE) {
            throw new IllegalArgumentException(
                "layout has an unsupported TransferType.  Expected DataBuffer.TYPE_BYTE");
        }
        
        // place back into layout
        layout.setColorModel(colorModel);
        
        // If the sample model no longer fits the color model, for example a four-band one after
        // alpha was dropped, it is replaced by a compatible one of the same width and height.
        if ( !colorModel.
                isCompatibleSampleModel(sampleModel)) {
            sampleModel = colorModel.createCompatibleSampleModel(
                sampleModel.getWidth(),sampleModel.getHeight());
        }

        // place back into layout
        layout.setSampleModel(sampleModel);

        return layout;
    }
    
    
    /**
     * Copies the first numBands values and repeats the last value for the remaining bands. {255}
     * with 4 bands gives {255,255,255,255}, and {10,20} with 3 bands gives {10,20,20}. A null or
     * empty array yields null.
     */
    private static Number[] fillColorHelper(Number[] fillColor, int numBands) 
    {
    	Number[] expandedFillColor = new Number[numBands];
   	
    	if (fillColor != null && fillColor.length > 0) {
	    	for (int ii = 0; ii < numBands; ii++) {
	    		// ii is at least fillColor.length, which is at least 1 here, so ii-1 always names
	    		// a slot already filled.
	    		if (ii >= fillColor.length) {
	    			expandedFillColor [ii] = expandedFillColor[ii-1]; 
	    		} else {
	    			expandedFillColor[ii] = fillColor[ii];
	    		}
	    	}
    	} else {
    		expandedFillColor = null;
    	}
    	
    	return expandedFillColor;
    }
}
