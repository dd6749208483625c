package onyx.web.media.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An OEM brand a printer's media configurations are made for (the third item of a media group's
 * path). Identity is the name and the printer.
 */
public class OEMInfo
{
	private final String name;
	private PrinterInfo printer;
	private final List<MediaConfigInfo> configs = new ArrayList<MediaConfigInfo>();

	public OEMInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public PrinterInfo getPrinter()
	{
		return printer;
	}

	public void setPrinter(PrinterInfo printer)
	{
		this.printer = printer;
	}

	public Collection<MediaConfigInfo> getConfigs()
	{
		return configs;
	}

	public void addConfig(MediaConfigInfo config)
	{
		// A configuration already held (by equals) is not added twice. Callers adding through
		// getConfigs bypass this check.
		if (!configs.contains(config))
			configs.add(config);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof OEMInfo))
			return false;
		OEMInfo other = (OEMInfo) obj;
		// The printer takes part in equality. Setting it after the object is placed in a set or
		// list changes which objects it matches.
		return (name == null ? other.name == null : name.equals(other.name))
				&& (printer == null ? other.printer == null : printer.equals(other.printer));
	}

	@Override
	public int hashCode()
	{
		// Only the name is hashed. Equal objects share a name, so this stays consistent with
		// equals, and setPrinter does not change the hash.
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
