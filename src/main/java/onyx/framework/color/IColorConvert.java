package onyx.framework.color;

import java.awt.color.ColorSpace;

/**
 * Converts color values into a device's output color space.
 */
public interface IColorConvert
{
	/** The color space the converted values are in, or null if there is none. */
	ColorSpace getOutputColorSpace();

	/**
	 * Converts one color, its components 0..255, given in the color space cs.
	 * @return the components in the output color space, 0..255
	 */
	short[] convert(short[] data, ColorSpace cs);

	/** Frees what the converter holds. */
	void release();
}
