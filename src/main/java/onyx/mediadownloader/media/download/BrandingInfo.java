package onyx.mediadownloader.media.download;

import javax.swing.Icon;

/**
 * The picture shown in the downloader and the page a click on it opens. The version's advert
 * replaces both once it is loaded.
 */
class BrandingInfo
{
	/** The default branding: no picture and no link until a version's advert is loaded. */
	static final BrandingInfo ONYX = new BrandingInfo(null, null);

	/**
	 * Mutable even in the shared ONYX instance, so setting these there changes the default
	 * branding for every user of it.
	 */
	private Icon icon;
	private String url;

	BrandingInfo(Icon icon, String url)
	{
		this.icon = icon;
		this.url = url;
	}

	Icon getIcon()
	{
		return icon;
	}

	void setIcon(Icon icon)
	{
		this.icon = icon;
	}

	String getUrl()
	{
		return url;
	}

	void setUrl(String url)
	{
		this.url = url;
	}
}
