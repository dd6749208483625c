package onyx.framework.color.spotcolor;

import java.awt.color.ColorSpace;

/**
 * One color replacement: the pixel value (components 0..1 in the given color space) to look for
 * and the spot color to put in its place.
 */
public class ColorReplace implements Cloneable
{
	private ColorSpace colorSpace;
	private float[] pixel;
	private SpotColor replacementColor;

	public ColorReplace(ColorSpace colorSpace, float[] pixel, SpotColor replacementColor)
	{
		this.colorSpace = colorSpace;
		this.pixel = pixel;
		this.replacementColor = replacementColor;
	}

	public ColorSpace getColorSpace()
	{
		return colorSpace;
	}

	public float[] getPixel()
	{
		// Returns the stored array itself, so changing it changes this replacement.
		return pixel;
	}

	public void setPixel(float[] pixel)
	{
		this.pixel = pixel;
	}

	public SpotColor getReplacementColor()
	{
		return replacementColor;
	}

	public void setReplacementColor(SpotColor replacementColor)
	{
		this.replacementColor = replacementColor;
	}

	@Override
	public ColorReplace clone()
	{
		try
		{
			// The copy shares the color space and the replacement color; only the pixel array is
			// duplicated, so editing one copy's pixel leaves the other alone.
			ColorReplace copy = (ColorReplace) super.clone();
			if (pixel != null)
				copy.pixel = pixel.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
