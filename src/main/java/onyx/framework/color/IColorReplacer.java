package onyx.framework.color;

import java.awt.color.ColorSpace;

/**
 * Replaces chosen colors of an image pixel by pixel.
 */
public interface IColorReplacer
{
	/** Whether any replacement is set. */
	boolean hasReplacement();

	/**
	 * Replaces the pixel in place when its color has a replacement.
	 * @return true if the pixel was replaced
	 */
	boolean colorReplacePixel(int[] pixel, ColorSpace colorSpace);
}
