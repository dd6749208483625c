package onyx.web.media.data;

/**
 * A media library version the media server offers (an entry of its versions list): the version
 * number, its location and the branding (logo, advert image and advert link) shown with it.
 */
public class VersionInfo
{
	private final String versionNum;
	private final String location;
	private final String logoLocation;
	private final String adLocation;
	private final String adURL;

	/**
	 * No argument is checked: null values are stored as given and handed back unchanged by the
	 * getters.
	 */
	public VersionInfo(String versionNum, String location, String logoLocation, String adLocation, String adURL)
	{
		this.versionNum = versionNum;
		this.location = location;
		this.logoLocation = logoLocation;
		this.adLocation = adLocation;
		this.adURL = adURL;
	}

	public String getVersionNum()
	{
		return versionNum;
	}

	public String getLocation()
	{
		return location;
	}

	public String getLogoLocation()
	{
		return logoLocation;
	}

	public String getAdLocation()
	{
		return adLocation;
	}

	public String getAdURL()
	{
		return adURL;
	}

	/**
	 * The text form is the version number alone; location and branding are left out of it.
	 */
	@Override
	public String toString()
	{
		return versionNum;
	}
}
