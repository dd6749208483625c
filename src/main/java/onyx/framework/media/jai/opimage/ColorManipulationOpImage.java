/*
 * Runs a color correction and, optionally, a color replacement on each pixel of the first source
 * and writes the result at the same position in the destination. The constructor reads
 * hasCorrection and hasReplacement once and prepares the correction for the source's band count.
 * computeRect then runs per tile, taking the color space from this image's color model. Source and
 * destination rectangles map one-to-one.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.OpImage;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.media.jai.iterator.WritableRectIter;

import onyx.framework.color.IColorCorrection;
import onyx.framework.color.IColorReplacer;

public class ColorManipulationOpImage extends OpImage
{

	// Color Space Adjustment Variables
	private final IColorReplacer colorReplacer;
	private final IColorCorrection colorCorrection;
	/**
	 * Band count of the first source, given to initColorAdjust.
	 */
	private final int bands;

	/**
	 * Both flags are captured at construction; computeRect asks the replacer again on each call
	 * rather than reading hasReplacements.
	 */
	boolean hasReplacements;
	boolean hasCorrections;

	public ColorManipulationOpImage(Vector vector, ImageLayout imageLayout, Map map,
			IColorReplacer colorReplacer, IColorCorrection colorCorrection)
	{
		super(vector, imageLayout, map, true);
		this.colorCorrection = colorCorrection;
		this.colorReplacer = colorReplacer;

		hasReplacements = colorReplacer.hasReplacement();
		hasCorrections = colorCorrection.hasCorrection();

		assert(vector.size() > 0);

		this.bands = ((RenderedImage)vector.firstElement()).getSampleModel().getNumBands();

		// The correction is prepared only when corrections exist, while computeRect calls
		// colorAdjustPixel for every pixel.
		if (hasCorrections)
		{
			this.colorCorrection.initColorAdjust(bands);
		}
	}

	@Override
	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
	{
		// Retrieve an iterator that takes into account source/dest layout
		Rectangle srcRect = mapDestRect(destRect, 0);
		RectIter srcIt  = RectIterFactory.create(sources[0],  srcRect);
		WritableRectIter destIt = RectIterFactory.createWritable(dest, destRect);
		ColorSpace colorSpace = this.colorModel.getColorSpace();
		boolean performColorReplacement = this.colorReplacer.hasReplacement();

		int bands = sources[0].getSampleModel().getNumBands();
		// One buffer per tile, holding one int per band, is reused for every pixel.
		int[] pixel = new int[bands];

		// Configure the destination positioning
		srcIt.startLines();
		destIt.startLines();
        // An empty tile rectangle yields no lines, so nothing is written.
        if (destIt.finishedLines() || srcIt.finishedLines()) {
            return;
        }
        
        do {
        	srcIt.startPixels();
        	destIt.startPixels();
            if (!destIt.finishedPixels() && !srcIt.finishedPixels()) {
				do
				{
					srcIt.getPixel(pixel);
					// Correction runs first and the replacer sees its output, so the replacer
					// matches corrected colors.
					this.colorCorrection.colorAdjustPixel(pixel,colorSpace);
					if (performColorReplacement)
					{
						this.colorReplacer.colorReplacePixel(pixel, colorSpace);
					}

					destIt.setPixel(pixel);
				} while (!srcIt.nextPixelDone() && !destIt.nextPixelDone());
            }
		} while (!srcIt.nextLineDone() && !destIt.nextLineDone());
	}

	@Override
	public Rectangle mapSourceRect(Rectangle sourceRect,int sourceIndex)
	{
		if (sourceRect == null)
			throw new IllegalArgumentException("sourceRect is null");

		if  (sourceIndex < 0 || sourceIndex >= getNumSources())
			throw new IllegalArgumentException("Invalid source index");

		// Output pixels sit at the same coordinates as their source, so both mappings return a
		// copy of the rectangle after checking the index.
		return new Rectangle(sourceRect);
	}

	@Override
	public Rectangle mapDestRect(Rectangle destRect, int sourceIndex)
	{
		if (destRect == null)
			throw new IllegalArgumentException("SourceRect is null");

		if (sourceIndex < 0 || sourceIndex >= getNumSources())
			throw new IllegalArgumentException("Invalid source index");

		return new Rectangle(destRect);
	}

}
