package onyx.web.media.data;

/**
 * A print mode of a media: its name, resolution and dither pattern.
 */
public class ModeInfo
{
	private final String name;
	private final String resolution;
	private final String pattern;

	public ModeInfo(String name, String resolution, String pattern)
	{
		this.name = name;
		this.resolution = resolution;
		this.pattern = pattern;
	}

	public String getName()
	{
		return name;
	}

	public String getResolution()
	{
		return resolution;
	}

	public String getPattern()
	{
		return pattern;
	}

	@Override
	public String toString()
	{
		// Only the name is shown. The resolution and pattern are left out.
		return name;
	}
}
