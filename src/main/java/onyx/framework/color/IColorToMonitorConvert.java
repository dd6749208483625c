package onyx.framework.color;

import java.awt.color.ColorSpace;

/**
 * Converts pixel data from a source (device) color space to the monitor's color space.
 */
public interface IColorToMonitorConvert
{
	/**
	 * The color space that convert writes outBytes in.
	 */
	ColorSpace getOutputColorSpace();

	/**
	 * The color space that the data given to convert is in.
	 */
	ColorSpace getSourceColorSpace();

	/**
	 * @param data pixels in the source color space
	 * @param outBytes [OUT] preallocated; receives the pixels in the output color space
	 * @param outputLength the number of pixels to convert
	 */
	void convert(byte[] data, byte[] outBytes, int outputLength);
}
