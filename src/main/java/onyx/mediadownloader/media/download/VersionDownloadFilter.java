/*
 * Buffers downloaded bytes in memory and parses them into an XML document when getXml is first
 * called, so that call belongs after all data has been written.
 */
package onyx.mediadownloader.media.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;

public class VersionDownloadFilter extends AbstractReaderFilter
{	
	private Document	xml;

	public VersionDownloadFilter()
	{
		super(new ByteArrayOutputStream());
	}
	
	private void readXml()
	{
		ByteArrayInputStream is = new ByteArrayInputStream(
				((ByteArrayOutputStream)stream).toByteArray());
		readXml(is);
	}

	void readXml(InputStream stream)
	{
		try
		{
			xml = XMLUtil.loadXML(stream);
		}
		catch (XMLParsingException e)
		{
			// A parse failure leaves xml null, so the next getXml call parses the buffer again.
			e.printStackTrace();
		}
	}
	
	Document getXml()
	{
		if (xml == null)
		{
			readXml();
		}
		return xml;
	}
}
