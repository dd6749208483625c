package onyx.mediadownloader.media.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import onyx.framework.utils.ErrorLog;
import onyx.web.media.data.ManufacturerInfo;
import onyx.web.media.data.MediaXmlReader;
import onyx.web.media.data.PrinterInfo;

/**
 * Keeps an answer of the media servlet in memory and reads it as a printer list (getPrinters) or
 * as one printer with its media groups, media and modes (getMedias).
 */
public class InfoDownloadFilter extends AbstractReaderFilter
{
	private MediaXmlReader reader;

	public InfoDownloadFilter()
	{
		// The whole answer is collected in memory. It is parsed only when first read.
		super(new ByteArrayOutputStream());
	}

	/** Parses on first use; a parse failure is logged and gives empty answers. */
	private MediaXmlReader getReader()
	{
		if (reader == null)
		{
			// Parses the bytes written so far, so call it only after the download ends.
			MediaXmlReader r = new MediaXmlReader(new ByteArrayInputStream(((ByteArrayOutputStream) stream).toByteArray()));
			try
			{
				r.read();
				// Kept only after a successful read. After a failure, each later call parses
				// again.
				reader = r;
			}
			catch (Exception e)
			{
				ErrorLog.getInstance().logError(e.toString());
			}
		}
		return reader;
	}

	/** The manufacturers with their printers, or an empty list. */
	public List<ManufacturerInfo> getManufacturers()
	{
		MediaXmlReader r = getReader();
		// A copy, so callers may change the list without affecting the reader.
		return r == null ? new ArrayList<ManufacturerInfo>() : new ArrayList<ManufacturerInfo>(r.getManufacturers());
	}

	/** The printer the answer describes, or null. */
	public PrinterInfo getPrinter()
	{
		MediaXmlReader r = getReader();
		return r == null ? null : r.getPrinter();
	}
}
