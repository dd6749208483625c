/*
 * Holds a printer's name, an optional prninst name, and its configs and OEMs; equality and hashing
 * use only the name. addConfig and addOEM set the back-reference on the added object, and
 * setManufacturer and ManufacturerInfo.addPrinter call each other until both sides agree.
 */
package onyx.web.media.data;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PrinterInfo implements Comparable<PrinterInfo>
{
	private String name;
	private String prninst;
	private final Set<MediaConfigInfo>	configs;
	private final Set<OEMInfo>				oems;
	private ManufacturerInfo				manufacturer;

	public PrinterInfo(String name, String prninst)
	{
		this.name = name;
		this.prninst = prninst;
		configs = new HashSet<MediaConfigInfo>();
		oems = new HashSet<OEMInfo>();
	}

	public PrinterInfo(String name)
	{
		this(name, null);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPrninst()
	{
		return prninst;
	}

	public void setPrninst(String prninst)
	{
		this.prninst = prninst;
	}

	public Collection<MediaConfigInfo> getConfigs()
	{
		// Returns the live set, so adding to it directly skips the back-reference that addConfig
		// sets.
		return configs;
	}

	public void addConfig(MediaConfigInfo info)
	{
		if (info == null)
		{
			return;
		}
		configs.add(info);
		info.setPrinter(this);
	}

	public Collection<OEMInfo> getOEMs()
	{
		return oems;
	}

	public void addOEM(OEMInfo info)
	{
		if (info == null)
		{
			return;
		}
		oems.add(info);
		info.setPrinter(this);
	}

	@Override
	public String toString()
	{
		return name;
	}

	public ManufacturerInfo getManufacturer()
	{
		return manufacturer;
	}

	public void setManufacturer(ManufacturerInfo manufacturer)
	{
		this.manufacturer = manufacturer;
		if (manufacturer != null)
		{
			// Recursion ends because addPrinter finds this printer already listed and its
			// manufacturer equal.
			manufacturer.addPrinter(this);
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof PrinterInfo)
		{
			boolean result = true;
			PrinterInfo other = (PrinterInfo) obj;
			String otherName = other.name;
			if (name != null && otherName != null)
			{
				result = name.equals(otherName);
			}
			else if (name != null || otherName != null)
			{
				result = false;
			}

			return result;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 37;
		int result = 17;
		result = PRIME * result + (name == null ? 0 : name.hashCode());
		return result;
	}

	@Override
	public int compareTo(PrinterInfo obj)
	{
		if (name == null)
		{
			return obj.name == null ? 0 : -1;
		}
		// Case-sensitive, unlike ManufacturerInfo; a null name on the other printer throws
		// NullPointerException when this name is not null.
		return name.compareTo(obj.getName());
	}
}
