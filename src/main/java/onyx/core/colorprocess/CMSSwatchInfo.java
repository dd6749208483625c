package onyx.core.colorprocess;

/**
 * Which information ProfileEntry.getSwatchInfo asks the colour engine for about a swatch; the
 * code is handed to the native side.
 */
public interface CMSSwatchInfo
{
	/**
	 * Passed unchanged to the native side to select which information is returned.
	 */
	long getCode();
}
