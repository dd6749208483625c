/*
 * Replaces each pixel of the first source that matches origColor with newColor and copies all
 * other pixels unchanged, tile by tile. The constructor converts both colors to int arrays once.
 * computeRect walks source and destination with paired iterators, and modifyColor edits each pixel
 * in place before it is written. Rectangles map one-to-one between source and destination.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.OpImage;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.media.jai.iterator.WritableRectIter;

public class MaskWhitespaceOpImage extends OpImage
{

	int[] origColor;
	int[] newColor;

	public MaskWhitespaceOpImage(Vector vector, 
			ImageLayout imageLayout, 
			Map map,
			Number[] origColor, 
			Number[] newColor)
	{
		super(vector, imageLayout, map, true);
		assert(origColor.length == newColor.length);
		assert(vector.size() > 0);
		// Each entry must be an Integer, since another Number subtype fails the cast with a
		// ClassCastException.
		this.origColor = new int[origColor.length];
		this.newColor = new int[newColor.length];
		for (int ii = 0; ii < origColor.length; ii++)
		{
			this.origColor[ii] = (Integer)origColor[ii];
		}
		for (int ii = 0; ii < newColor.length; ii++)
		{
			this.newColor[ii] = (Integer)newColor[ii];
		}

	}

	@Override
	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
	{
		// Retrieve an iterator that takes into account source/dest layout
		Rectangle srcRect = mapDestRect(destRect, 0);
		RectIter srcIt  = RectIterFactory.create(sources[0],  srcRect);
		WritableRectIter destIt = RectIterFactory.createWritable(dest, destRect);

		// The buffer holds one int per source band.
		int[] pixel = new int[sources[0].getNumBands()];

		srcIt.startLines();
		destIt.startLines();
        // Nothing is written for an empty tile.
        if (destIt.finishedLines() || srcIt.finishedLines()) {
            return;
        }

        do
        {
        	srcIt.startPixels();
        	destIt.startPixels();
            if (!destIt.finishedPixels() && !srcIt.finishedPixels()) 
            {
				do
				{
					srcIt.getPixel(pixel);
					modifyColor(pixel);
					destIt.setPixel(pixel);
				} while (!srcIt.nextPixelDone() && !destIt.nextPixelDone());
            }
		} while (!srcIt.nextLineDone() && !destIt.nextLineDone());
	}

	/**
	 * Compares every band except the last with origColor; if those all match, all bands, the last
	 * included, are overwritten with newColor. With four bands and origColor {255,255,255,0}, a
	 * pixel {255,255,255,128} is replaced whatever its last band holds.
	 */
	private void modifyColor(int[] pixel)
	{
		boolean whiteCheck = true;
		for (int ii = 0; ii < pixel.length - 1; ii++)
		{
			if (pixel[ii] != origColor[ii])
			{
				whiteCheck = false;
			}
		}
		if (whiteCheck)
		{
			for (int ii = 0; ii < pixel.length; ii++)
			{
				pixel[ii] = newColor[ii];
			}
		}
	}

	@Override
	public Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex)
	{
		if (sourceRect == null)
			throw new IllegalArgumentException("sourceRect is null");

		if  (sourceIndex < 0 || sourceIndex >= getNumSources())
			throw new IllegalArgumentException("Invalid source index");

		// Identity mapping: once the index is checked against the source count, both directions
		// return a copy of the rectangle.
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
