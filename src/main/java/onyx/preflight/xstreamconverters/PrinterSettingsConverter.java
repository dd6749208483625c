/*
 * Saves a PrinterSettings selection as the names of its printer, media group, media, mode and page
 * size. It rebuilds the selection by looking each name up in the shared SystemRepository. The
 * constructor initializes that repository if needed and stores it in a static field that unmarshal
 * uses. Reading resolves a chain in which the printer yields the media group, the media group
 * yields the media, and the media yields the mode and page size, so each lookup depends on the
 * earlier nodes having resolved.
 */
package onyx.preflight.xstreamconverters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import onyx.core.printer.PrinterSettings;
import onyx.framework.ui.OnyxApp;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;
import onyx.repository.MediaGroupRepository;
import onyx.repository.MediaRepository;
import onyx.repository.ModeRepository;
import onyx.repository.PrinterRepository;
import onyx.repository.SystemRepository;

/**
 * Saves printer
 */
public class PrinterSettingsConverter implements Converter
{
	// The instance.
	private static SystemRepository systemRepository;

	// The constructor.
	public PrinterSettingsConverter()
	{
		// The repository is initialized from the repository_dir application property and a local
		// HTTP service URI only when no instance exists yet, so later converters reuse the first
		// repository.
		if (SystemRepository.getInstance() == null)
		{
			String REPOSITORY_DIR = OnyxApp.getProperty("repository_dir");

			URI serviceURI = null;
			try
			{
				// If URI construction fails, the exception is swallowed and serviceURI stays null
				// when it is passed to initialize.
				serviceURI = new URI("http", "localhost", "/");
			}
			catch (URISyntaxException e)
			{
				// Ignore.
			}
			SystemRepository.initialize(new File(REPOSITORY_DIR), serviceURI,
					null);
		}
		// This static field is shared by all converter instances and is reassigned on every
		// construction.
		systemRepository = SystemRepository.getInstance();
	}

	/**
	 * Handles PrinterSettings objects
	 */
	@SuppressWarnings("unchecked")
	public boolean canConvert(Class type)
	{
		return type.equals(PrinterSettings.class);
	}

	/**
	 * Writes the names of the printer, media group, media, mode and page size
	 */
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context)
	{
		PrinterSettings printerSettings = (PrinterSettings) value;

		writer.startNode("printer");
		writer.setValue(printerSettings.getPrinterName());
		writer.endNode();

		// The nodes are written as "mediagroup" and "pagesize" but matched case-insensitively
		// against mediaGroup and pageSize, so the names still pair up. The node order here is the
		// order unmarshal needs.
		writer.startNode("mediagroup");
		writer.setValue(printerSettings.getMediaGroup().getProcessName());
		writer.endNode();

		writer.startNode("media");
		writer.setValue(printerSettings.getMediaName());
		writer.endNode();

		writer.startNode("mode");
		writer.setValue(printerSettings.getModeName());
		writer.endNode();

		writer.startNode("pagesize");
		writer.setValue(printerSettings.getPageSizeName());
		writer.endNode();
	}

	/**
	 * Reads in an XML form of the printer settings, looking each part up in
	 * the system repository
	 */
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context)
	{
		// Without a repository nothing can be resolved, so null is returned instead of a settings
		// object.
		if (systemRepository == null) return null;

		PrinterSettings printerSettings = new PrinterSettings();

		IPrinter printer = null;
		PrinterRepository printerR = null;
		IMediaGroup mediaGroup = null;
		MediaGroupRepository mediaGroupR = null;
		IMedia media = null;
		MediaRepository mediaR = null;
		IMode mode = null;
		ModeRepository modeR = null;
		PageSize pageSize = null;

		while (reader.hasMoreChildren())
		{
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if (nodeName.compareToIgnoreCase("printer") == 0)
			{
				printerR = systemRepository.getPrinter(reader.getValue());
				if (printerR != null) printer = printerR.createPrinter();
			}
			else if (nodeName.compareToIgnoreCase("mediaGroup") == 0)
			{
				// A media group is resolved only if a printer node came earlier and resolved.
				// Out-of-order or unknown names leave this part, and everything that depends on
				// it, unset.
				if (printer != null && printerR != null)
				{
					mediaGroupR = printerR.getMediaGroup(reader.getValue());
					if (mediaGroupR != null)
					{
						mediaGroup = mediaGroupR.createMediaGroup(printer);
					}
				}
			}
			else if (nodeName.compareToIgnoreCase("media") == 0)
			{
				if (mediaGroup != null && mediaGroupR != null)
				{
					mediaR = mediaGroupR.getMedia(reader.getValue());
					if (mediaR != null)
					{
						media = mediaR.createMedia(mediaGroup);
						media.getPageSizes();
					}
				}
			}
			else if (nodeName.compareToIgnoreCase("mode") == 0)
			{
				if (media != null && mediaR != null)
				{
					modeR = mediaR.getMode(reader.getValue());
					if (modeR != null)
					{
						mode = modeR.createMode(media);
					}
				}
			}
			else if (nodeName.compareToIgnoreCase("pageSize") == 0)
			{
				// The page size is looked up by name on the created media object, not through a
				// repository.
				if (media != null)
				{
					pageSize = media.getPageSizeFromName(reader.getValue());
				}
			}
			reader.moveUp();
		}

		// Only resolved parts are applied, so any part that failed keeps whatever new
		// PrinterSettings() set.
		if (printer != null)
		{
			printerSettings.setPrinter(printer);
		}

		if (mediaGroup != null)
		{
			printerSettings.setMediaGroup(mediaGroup);
		}

		if (media != null)
		{
			printerSettings.setMedia(media);
		}

		if (mode != null)
		{
			printerSettings.setMode(mode);
		}

		if (pageSize != null)
		{
			printerSettings.setPageSize(pageSize);
		}

		return printerSettings;
	}
}
