package onyx.mediamanager.detailsui;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Helpers of the media library details: their localized strings.
 */
@LanguageResourceKey("mediamanager/detailsui")
public class DetailsUtils
{
	/**
	 * Only static helpers, so the class is never instantiated.
	 */
	private DetailsUtils()
	{
	}

	/**
	 * @return the details string with the given key
	 */
	public static String getString(String key)
	{
		// Looked up under this class's details resource key.
		return ResourceProvider.Factory.getInstance().getString(DetailsUtils.class, key);
	}
}
