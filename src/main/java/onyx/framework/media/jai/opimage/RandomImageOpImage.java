/*
 * Produces a source-free image of random samples. The constructor fixes the layout at origin 0,0
 * with the requested size. computeRect fills each requested area band by band from one shared
 * generator. Both source mapping methods refuse to work because no source is ever read.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Random;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.OpImage;

/**
 * A sourceless image of random samples of numBits bits each, laid out as the layout asks (one
 * byte band when the layout gives no sample model).
 */
public class RandomImageOpImage extends OpImage
{
	private final int numBits;
	private final Random random = new Random();

	public RandomImageOpImage(Vector sources, ImageLayout layout, int width, int height, int numBits)
	{
		super(sources, sized(layout, width, height), null, true);
		this.numBits = numBits;
	}

	private static ImageLayout sized(ImageLayout layout, int width, int height)
	{
		ImageLayout l = (ImageLayout) layout.clone();
		l.setMinX(0);
		l.setMinY(0);
		l.setWidth(width);
		l.setHeight(height);
		// With no sample model in the layout, one byte band is used, with pixel stride 1 and
		// scanline stride equal to the width.
		if (l.getSampleModel(null) == null)
			l.setSampleModel(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1, width, new int[] {0}));
		return l;
	}

	public Rectangle mapDestRect(Rectangle destRect, int sourceIndex)
	{
		throw new IllegalArgumentException("RandomImage has no sources");
	}

	public Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex)
	{
		throw new IllegalArgumentException("RandomImage has no sources");
	}

	/**
	 * Synchronized, so areas of this image take numbers from the shared generator one at a time.
	 */
	@Override
	protected synchronized void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
	{
		// Each sample lies in 0 to bound-1: numBits 8 gives bound 256, and numBits 0 gives bound
		// 1, so every sample is 0.
		int bound = 1 << Math.min(numBits, 31);
		int[] px = new int[dest.getNumBands()];
		for (int y = destRect.y; y < destRect.y + destRect.height; y++)
			for (int x = destRect.x; x < destRect.x + destRect.width; x++)
			{
				for (int b = 0; b < px.length; b++)
					px[b] = random.nextInt(bound);
				dest.setPixel(x, y, px);
			}
	}
}
