/*
 * Models one media configuration of a printer, built from a raw path of single-quoted,
 * comma-separated parts. The constructor cleans the raw path into a slash path, derives a fallback
 * prninst name from it and registers with the printer; parsing also links the config to an OEMInfo
 * on the printer, reusing one with a matching name or creating it. Equality and hashing use
 * printer, name and cleaned path.
 */
package onyx.web.media.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaConfigInfo
{
	private final Set<MediaInfo>		medias;
	private String							name;
	private String							path;
	private String							rawPath;
	private OEMInfo						OEM;
	private PrinterInfo					printer;
	private String							prnInst;

	/**
	 * Matches exactly four quoted parts separated by commas and whitespace; group 1 is the third,
	 * so "'a', 'b', 'c', 'd'" yields "c".
	 */
	private static final Pattern		OEMPattern							= Pattern.compile("(?:'[^']+',\\s+){2}'([^']+)',\\s+'[^']+'");

	/**
	 * Group 1 is everything before the last three slashes: "a/b/c/d/e" yields "a/b".
	 */
	private static final Pattern		PrnInstPattern						= Pattern.compile("(.*)/.*/.*/.*");

	public MediaConfigInfo(PrinterInfo printer, String name, String rawPath)
	{
		this.name = name;
		this.printer = printer;
		medias = new HashSet<MediaInfo>();
		this.rawPath = rawPath;
		// Must run before the match because it sets path; rawPath must not be null, or path stays
		// null and the matcher call throws NullPointerException.
		parseRawPath();
		Matcher prnInstMatcher = PrnInstPattern.matcher(path);
		if (prnInstMatcher.matches() && prnInstMatcher.groupCount() >= 1)
		{
			prnInst = prnInstMatcher.group(1);
		}
		if (printer != null)
		{
			printer.addConfig(this);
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

	public PrinterInfo getPrinter()
	{
		return printer;
	}

	public void setPrinter(PrinterInfo printer)
	{
		this.printer = printer;
	}

	/**
	 * Get a copy of the medias.
	 * 
	 * <p>
	 * <strong>Note:</strong> To add Media objects, call the
	 * <code>addMedia</code> function.
	 * </p>
	 * 
	 * @return a copy of the medias
	 */
	public List<MediaInfo> getMedias()
	{
		return new ArrayList<MediaInfo>(medias);
	}

	public void addMedia(MediaInfo media)
	{
		if (!medias.contains(media))
		{
			medias.add(media);
			media.setConfig(this);
		}
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		// Re-parsing recomputes path and, when the new raw path matches OEMPattern, links an OEM
		// again; a non-matching path leaves the old OEM in place.
		rawPath = path;
		parseRawPath();
	}

	public OEMInfo getOEM()
	{
		return OEM;
	}

	public void setOEM(OEMInfo OEM)
	{
		this.OEM = OEM;
	}

	public String getPrnInstName()
	{
		// Needs a non-null printer; the printer's own prninst name wins over the one taken from
		// the path.
		String printerPrninst = printer.getPrninst();
		return printerPrninst == null ? prnInst : printerPrninst;
	}

	private void parseRawPath()
	{
		if (rawPath == null)
		{
			return;
		}
		// For example "'x', 'y', 'z'" becomes "x/y/z".
		path = rawPath.replaceAll("',\\s+'", "/");
		path = path.replaceAll("'", "");
		if (printer == null)
		{
			return;
		}
		Matcher matcher = OEMPattern.matcher(rawPath);
		if (matcher.matches())
		{
			boolean oemFound = false;
			String oemName = matcher.group(1);
			for (OEMInfo oem : printer.getOEMs())
			{
				if (oem.getName().equals(oemName))
				{
					oem.addConfig(this);
					this.OEM = oem;
					oemFound = true;
					break;
				}
			}
			if (!oemFound)
			{
				this.OEM = new OEMInfo(oemName);
				this.OEM.setPrinter(printer);
				printer.addOEM(this.OEM);
				this.OEM.addConfig(this);
			}
		}
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof MediaConfigInfo)
		{
			boolean result = true;
			MediaConfigInfo other = (MediaConfigInfo) obj;
			final PrinterInfo otherPrinter = other.printer;
			if (printer != null && otherPrinter != null)
			{
				result = printer.equals(otherPrinter);
			}
			else if (printer != null || otherPrinter != null)
			{
				result = false;
			}
			final String otherName = other.name;
			if (name != null && otherName != null)
			{
				result &= name.equals(otherName);
			}
			else if (name != null || otherName != null)
			{
				result = false;
			}
			final String otherPath = other.path;
			if (path != null && otherPath != null)
			{
				result &= path.equals(otherPath);
			}
			else if (path != null || otherPath != null)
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
		// Name, path and printer all feed the hash, so they should stay unchanged while this
		// object sits in a hash set such as the printer's configs.
		result = PRIME * result + (printer == null ? 0 : printer.hashCode());
		result = PRIME * result + (name == null ? 0 : name.hashCode());
		result = PRIME * result + (path == null ? 0 : path.hashCode());
		return result;
	}
}
