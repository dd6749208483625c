package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;

/**
 * Makes a two-level image from the bits the mask selects: a sample becomes the full value of its
 * sample size when any of the mask's bits is set in it, otherwise 0.
 */
public class BitSelectorOpImage extends PointOpImage
{
	private final int mask;

	public BitSelectorOpImage(RenderedImage source, ImageLayout layout, int mask)
	{
		super(source, layout, null, true);
		this.mask = mask;
	}

	@Override
	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
	{
		Raster src = sources[0];
		int[] px = null;
		for (int y = destRect.y; y < destRect.y + destRect.height; y++)
			for (int x = destRect.x; x < destRect.x + destRect.width; x++)
			{
				// px is reused for every pixel.
				px = src.getPixel(x, y, px);
				for (int b = 0; b < px.length; b++)
				{
					// The destination's full value: 255 for 8 bit samples, 1 for 1 bit.
					int max = (1 << dest.getSampleModel().getSampleSize(b)) - 1;
					// Example: mask 0x80 with sample 0x91 gives the full value; sample 0x11 gives
					// 0.
					px[b] = (px[b] & mask) != 0 ? max : 0;
				}
				dest.setPixel(x, y, px);
			}
	}
}
