/*
 * Represents a manufacturer and the printers linked to it; equality and hashing depend only on the
 * name, and addPrinter keeps each printer's manufacturer reference pointing back here.
 */
package onyx.web.media.data;

import java.util.ArrayList;
import java.util.List;

public class ManufacturerInfo implements Comparable<ManufacturerInfo>
{
	private String							name;
	private final List<PrinterInfo>		printers;

	public ManufacturerInfo(String name)
	{

		this.name = name;
		printers = new ArrayList<PrinterInfo>();
	}

	public ManufacturerInfo(ManufacturerInfo copy)
	{
		// The new object holds the same PrinterInfo instances as the copy, not new ones.
		this(copy.name);
		for (PrinterInfo info : copy.printers)
		{
			printers.add(info);
		}
	}

	/**
	 * This and PrinterInfo.setManufacturer call each other; for a new printer p, addPrinter adds
	 * p, p.setManufacturer(this) calls addPrinter(p) again, which finds p listed and its
	 * manufacturer equal, and stops.
	 */
	public void addPrinter(PrinterInfo printer)
	{
		if (!printers.contains(printer))
		{
			printers.add(printer);
		}
		if (!equals(printer.getManufacturer()))
		{
			printer.setManufacturer(this);
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<PrinterInfo> getPrinters()
	{
		return printers;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ManufacturerInfo)
		{
			boolean result = true;
			ManufacturerInfo other = (ManufacturerInfo) obj;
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
	public int compareTo(ManufacturerInfo obj)
	{
		if (name == null)
		{
			return obj.name == null ? 0 : -1;
		}
		if (obj.name == null)
		{
			return 1;
		}
		// Ordering ignores case while equals does not, so "Acme" and "acme" compare as 0 yet are
		// unequal.
		return name.compareToIgnoreCase(obj.name);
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
	public String toString()
	{
		return name;
	}
}
