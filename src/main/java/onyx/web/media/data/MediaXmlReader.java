/*
 * Rebuilds the printer, manufacturer, config, media and mode objects from a printers XML document
 * such as the one DatabaseStrategy writes. read parses the stream with SAX, and startElement keeps
 * the most recently opened printer, config and media as state so each nested element attaches to
 * its current parent. Elements whose parent is missing are skipped, and manufacturers are shared
 * by name through a map. The getters return data only after read has run.
 */
package onyx.web.media.data;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses media from the SAX reader and creates the media objects.
 */
public class MediaXmlReader extends DefaultHandler
{
	private static final String						DATE					= "date";
	private static final String						MANUFACTURER		= "manufacturer";
	private static final String						MEDIA					= "media";
	private static final String						MEDIAGROUP			= "mediagroup";
	private static final String						MODE					= "mode";
	private static final String						NAME					= "name";
	private static final String						PRNINST				= "prninst";
	private static final String						PATH					= "path";
	private static final String						PATTERN				= "pattern";
	private static final String						PRINTER				= "printer";
	private static final String						RES					= "res";
	private static final String						ZIPSIZE				= "zipsize";

	private final InputStream							stream;
	/**
	 * These are not cleared at end tags, so an element that fails to open a new parent leaves the
	 * earlier one current for the children that follow.
	 */
	private PrinterInfo									printer;
	private MediaConfigInfo								config;
	private MediaInfo										media;
	private final Map<String, ManufacturerInfo>	manufacturers		= new HashMap<String, ManufacturerInfo>();
	/**
	 * Matches four quoted parts; group 1 is the last, so "'a', 'b', 'c', 'd'" gives config name
	 * "d".
	 */
	private final Pattern								configPattern		= Pattern.compile("(?:'.+',\\s*){3}'(.+)'");

	public MediaXmlReader(InputStream stream)
	{
		this.stream = stream;
	}

	public void read() throws IOException, ParserConfigurationException, SAXException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.newSAXParser().parse(stream, this);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		if (qName.equals(PRINTER))
		{
			String name = attributes.getValue(NAME);
			String prnInst = attributes.getValue(PRNINST);
			if (prnInst != null)
			{
				printer = new PrinterInfo(name, prnInst);
			}
			else
			{
				printer = new PrinterInfo(name);
			}
			String manufacturer = attributes.getValue(MANUFACTURER);
			// One ManufacturerInfo per distinct attribute value; addPrinter below also sets the
			// printer's manufacturer back-reference.
			ManufacturerInfo mfgInfo = manufacturers.get(manufacturer);
			if (mfgInfo == null)
			{
				mfgInfo = new ManufacturerInfo(manufacturer);
				manufacturers.put(manufacturer, mfgInfo);
			}
			mfgInfo.addPrinter(printer);
		}
		else if (qName.equals(MEDIAGROUP))
		{
			if (printer == null)
			{
				return;
			}
			String path = attributes.getValue(PATH);
			// The path attribute must be present, since matching a null string throws
			// NullPointerException; a path that does not match creates no config.
			Matcher matcher = configPattern.matcher(path);
			if (matcher.matches())
			{
				String configName = matcher.group(1);
				config = new MediaConfigInfo(printer, configName, path);
			}
		}
		else if (qName.equals(MEDIA))
		{
			if (config == null)
			{
				return;
			}
			String name = attributes.getValue(NAME);
			String zipSize = attributes.getValue(ZIPSIZE);
			String date = attributes.getValue(DATE);
			// Parsing is locale-dependent; in an English locale "1,024" reads as 1024. The date is
			// in seconds, so 1200000000 becomes a Date at 1200000000000 ms.
			NumberFormat format = NumberFormat.getInstance();
			try
			{
				media = new MediaInfo(name, format.parse(zipSize).intValue());
				media.setDate(new Date(format.parse(date).longValue() * 1000));
				media.setConfig(config);
				config.addMedia(media);
			}
			catch (ParseException e)
			{
				// If zipsize fails, media keeps its previous value; if only date fails, media
				// already points to the new object, which was never added to the config.
				return;
			}
		}
		else if (qName.equals(MODE))
		{
			if (media == null)
			{
				return;
			}
			String name = attributes.getValue(NAME);
			String pattern = attributes.getValue(PATTERN);
			String res = attributes.getValue(RES);
			ModeInfo mode = new ModeInfo(name, res, pattern);
			media.addMode(mode);
		}
	}

	public PrinterInfo getPrinter()
	{
		return printer;
	}

	public Collection<ManufacturerInfo> getManufacturers()
	{
		return new ArrayList<ManufacturerInfo>(manufacturers.values());
	}
}
