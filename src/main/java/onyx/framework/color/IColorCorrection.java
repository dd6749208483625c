package onyx.framework.color;

import java.awt.color.ColorSpace;

/**
 * Adjusts the colors of an image pixel by pixel.
 */
public interface IColorCorrection
{
	/** Whether any correction is set. */
	boolean hasCorrection();

	/**
	 * Prepares the correction for pixels of the given number of bands.
	 * @return whether there is anything to adjust
	 */
	boolean initColorAdjust(int colorModel);

	/** Adjusts the pixel in place and returns it. */
	int[] colorAdjustPixel(int[] pixels, ColorSpace cspace);
}
