package onyx.core.color;

import onyx.core.source.colormanagement.CCXData;
import onyx.framework.color.IColorConvert;

/**
 * Hands out the colour converter for a printer, media and mode with the given colour settings:
 * the native ColorConvert.
 */
public class IColorConvertFactory
{
	/**
	 * Only the static create is used, so no instance is ever made.
	 */
	private IColorConvertFactory()
	{
	}

	/**
	 * @return the converter, or null if an argument is null or it could not be created
	 * @see ColorConvert#create
	 */
	public static IColorConvert create(String printerName, String mediaGroup, String mediaName, String quality, CCXData data)
	{
		// Passes the arguments straight through, so handling of null and failure is
		// ColorConvert.create's.
		return ColorConvert.create(printerName, mediaGroup, mediaName, quality, data);
	}
}
