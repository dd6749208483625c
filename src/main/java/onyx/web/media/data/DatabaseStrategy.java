/*
 * Answers servlet requests for printer data by querying the database through one Statement per
 * instance and writing the rows as indented UTF-8 XML to the response. getPrinterList writes a
 * flat list of public printers with their manufacturers, while getPrinterInfo nests mediagroup,
 * media and mode elements under a single printer by watching for changes between consecutive rows.
 * Both query methods are synchronized on the instance, so two requests never use the shared
 * Statement at the same time. The file-check and path-mapping methods do nothing beyond returning
 * their input.
 */
package onyx.web.media.data;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import onyx.web.media.db.DBUtils;
import onyx.web.media.logging.DownloadLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles data requests by querying a database. This class is intended for use
 * inside a Java servlet.
 */
public class DatabaseStrategy implements DataStrategy
{
	/**
	 * Created once with the instance; if it is null, both query methods skip the database and
	 * still write an empty printers element.
	 */
	private final Statement						stmt							= DBUtils.createStatement();

	private static final String				DATE_TAG						= "date";
	private static final String				DISKSIZE_TAG					= "disksize";
	private static final String				MANUFACTURER_TAG				= "manufacturer";
	private static final String				MEDIA_TAG						= "media";
	private static final String				MEDIAGROUP_TAG					= "mediagroup";
	private static final String				MODE_TAG						= "mode";
	private static final String				NAME_TAG						= "name";
	private static final String				PATH_TAG						= "path";
	private static final String				PATTERN_TAG						= "pattern";
	private static final String				PRINTER_TAG						= "printer";
	private static final String				PRINTERS_TAG					= "printers";
	private static final String				RES_TAG							= "res";
	private static final String				ZIPSIZE_TAG						= "zipsize";
	/**
	 * Used for URL decoding and as the encoding of the serialized XML.
	 */
	private static final String				ENCODING						= "UTF-8";

	/**
	 * Gets information for a single printer and writes it as XML.
	 * 
	 * @param printerName Name of desired printer.
	 * @param response Response the printer's media information is written to.
	 */
	@Override
	public synchronized void getPrinterInfo(String printerName, HttpServletResponse response)
	{
		// Returns before any output, so no body or content type is written for a missing name.
		if (printerName == null || printerName.length() == 0)
		{
			return;
		}
		try
		{
			// Decoding turns, for example, "Laser+Jet%201" into "Laser Jet 1" before it is
			// compared with p.name.
			printerName = URLDecoder.decode(printerName, ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			// Shouldn't happen
		}

		ServletOutputStream os = null;
		try
		{
			final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder documentBuilder = docBuilderFactory.newDocumentBuilder();
			final Document document = documentBuilder.newDocument();
			final Element printersElement = document.createElement(PRINTERS_TAG);

			// One row per combination of a public printer's media config, public media and public
			// mode, sorted by media name and then mode name; the printer name is bound as a
			// parameter rather than concatenated.
			final String query = "SELECT f.name, c.path, m.name, m.mediadate, m.disksize, m.zipsize, d.name, d.res, d.pattern "
					+ "FROM Printer AS p "
					+ "INNER JOIN (Manufacturer AS f, ManufacturerPrinter AS mp, MediaConfig AS c, PrinterMediaConfig AS pmc, Media AS m, MediaMediaConfig AS mmc, Mode AS d, ModeMedia AS mm) "
					+ "ON (p.name=? AND p.public=1 AND mp.PrinterID=p.id AND mp.ManufacturerID=f.id AND pmc.PrinterID=p.id AND c.id=pmc.MediaConfigID AND m.id=mmc.MediaID AND c.id=mmc.MediaConfigID AND mm.MediaID=m.id AND d.id=mm.ModeID AND m.public=1 AND d.public=1) ORDER BY m.name, d.name;";

			os = response.getOutputStream();
			if (stmt != null)
			{
				PreparedStatement ps = stmt.getConnection().prepareStatement(query);
				ps.setString(1, printerName);
				ResultSet rs = ps.executeQuery();

				// Grouping depends on row order: a new mediagroup starts whenever the path differs
				// from the previous row, and a new media whenever the name differs. For rows (P,
				// A, m1), (P, A, m2), (P, B, m1) the output is one mediagroup holding media A with
				// two modes and media B with one.
				String lastPath = null;
				String lastMedia = null;
				Element printerInfo = null;
				Element pathInfo = null;
				Element mediaInfo = null;
				while (rs.next())
				{
					String manufacturer = rs.getString(1);
					String path = rs.getString(2);
					String mediaName = rs.getString(3);
					String date = rs.getString(4);
					String diskSize = rs.getString(5);
					String zipSize = rs.getString(6);
					String modeName = rs.getString(7);
					String res = rs.getString(8);
					String pattern = rs.getString(9);
					// The printer element is made from the first row only, so its manufacturer
					// comes from that row; with no rows, printers stays empty.
					if (printerInfo == null)
					{
						printerInfo = document.createElement(PRINTER_TAG);
						printerInfo.setAttribute(NAME_TAG, printerName);
						printerInfo.setAttribute(MANUFACTURER_TAG, manufacturer);
						printersElement.appendChild(printerInfo);
					}

					if (!path.equals(lastPath))
					{
						lastPath = path;
						// Cleared so a media name repeated under a new path still gets its own
						// element in the new group.
						lastMedia = null;
						pathInfo = document.createElement(MEDIAGROUP_TAG);
						pathInfo.setAttribute(PATH_TAG, URLDecoder.decode(path, ENCODING));
						printerInfo.appendChild(pathInfo);
					}

					if (!mediaName.equals(lastMedia))
					{
						lastMedia = mediaName;
						mediaInfo = document.createElement(MEDIA_TAG);
						mediaInfo.setAttribute(NAME_TAG, mediaName);
						// MediaXmlReader multiplies this value by 1000 to build a Date, so it is
						// read back as seconds.
						mediaInfo.setAttribute(DATE_TAG, Long.toString(DBUtils.timeStringToEpoch(date)));
						mediaInfo.setAttribute(DISKSIZE_TAG, diskSize);
						mediaInfo.setAttribute(ZIPSIZE_TAG, zipSize);
						if (pathInfo != null)
						{
							pathInfo.appendChild(mediaInfo);
						}
					}

					Element modeInfo = document.createElement(MODE_TAG);
					modeInfo.setAttribute(NAME_TAG, modeName);
					modeInfo.setAttribute(RES_TAG, res);
					modeInfo.setAttribute(PATTERN_TAG, pattern);
					if (mediaInfo != null)
					{
						mediaInfo.appendChild(modeInfo);
					}
				}
				ps.close();
			}
			OutputFormat outputFormat = new OutputFormat("XML", ENCODING, true);
			outputFormat.setPreserveSpace(false);
			// Only the printers element is serialized, with the third OutputFormat argument
			// turning on indentation.
			new XMLSerializer(os, outputFormat).serialize(printersElement);
		}
		catch (Exception e)
		{
			// Any failure, from XML setup, SQL or output, is only printed; nothing is reported to
			// the client beyond what was already written.
			e.printStackTrace();
		}
		finally
		{
			response.setContentType("text/xml");
			if (os != null)
			{
				try
				{
					os.flush();
				}
				catch (IOException e)
				{
					// Shouldn't happen
				}
			}
		}
	}

	/**
	 * Gets a list of printers that are available and writes it as XML.
	 * 
	 * @param response Response the printers list is written to.
	 */
	@Override
	public synchronized void getPrinterList(HttpServletResponse response)
	{
		OutputStream os = null;
		try
		{
			os = response.getOutputStream();
			final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder documentBuilder = docBuilderFactory.newDocumentBuilder();
			final Document document = documentBuilder.newDocument();
			final Element printersElement = document.createElement(PRINTERS_TAG);
			if (stmt != null)
			{
				// No parameters here; a printer linked to two manufacturers yields two printer
				// elements, one per manufacturer, ordered by manufacturer then printer name.
				ResultSet rs = stmt
						.executeQuery("SELECT m.name, p.name FROM Manufacturer AS m INNER JOIN (Printer AS p, ManufacturerPrinter) ON (m.id=ManufacturerID AND p.id=PrinterID AND p.public=1) ORDER BY m.name, p.name;");
				while (rs.next())
				{
					String manufacturer = rs.getString(1);
					String printerName = rs.getString(2);
					Element printerInfo = document.createElement(PRINTER_TAG);
					printerInfo.setAttribute(MANUFACTURER_TAG, manufacturer);
					printerInfo.setAttribute(NAME_TAG, printerName);
					printersElement.appendChild(printerInfo);
				}
			}
			OutputFormat outputFormat = new OutputFormat("XML", ENCODING, true);
			outputFormat.setPreserveSpace(false);
			new XMLSerializer(os, outputFormat).serialize(printersElement);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			response.setContentType("text/xml");
			if (os != null)
			{
				try
				{
					os.flush();
				}
				catch (IOException e)
				{
					// Shouldn't happen
				}
			}
		}
	}

	@Override
	public void checkFiles(String source, DownloadLogger logger)
	{
		// No file checks are performed here
	}

	@Override
	public String getBackingMediaPath(String media)
	{
		// Returns the given path unchanged
		return media;
	}
}
