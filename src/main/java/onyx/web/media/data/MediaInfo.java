package onyx.web.media.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One downloadable media (a zip of the media group's folder): its name, zip size, date, modes,
 * the media configuration it belongs to and whether the user selected it for download.
 */
public class MediaInfo
{
	private final String name;
	private int size;
	private Date date;
	private MediaConfigInfo config;
	private final List<ModeInfo> modes = new ArrayList<ModeInfo>();
	private boolean selected;

	public MediaInfo(String name)
	{
		// The size starts at 0 when it is not known.
		this(name, 0);
	}

	public MediaInfo(String name, int size)
	{
		this.name = name;
		this.size = size;
	}

	public String getName()
	{
		return name;
	}

	/** The zip size in bytes. */
	public int getSize()
	{
		return size;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public MediaConfigInfo getConfig()
	{
		return config;
	}

	public void setConfig(MediaConfigInfo config)
	{
		this.config = config;
	}

	/** The printer of the media's configuration, or null. */
	public PrinterInfo getPrinter()
	{
		// Null while no configuration has been set.
		return config == null ? null : config.getPrinter();
	}

	public List<ModeInfo> getModes()
	{
		// The live list, so changes made by callers change this media. Nothing removes duplicates.
		return modes;
	}

	public void addMode(ModeInfo mode)
	{
		modes.add(mode);
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
