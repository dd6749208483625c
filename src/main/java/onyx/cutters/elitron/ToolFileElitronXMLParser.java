package onyx.cutters.elitron;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class parses the Elitron tool names xml file.
 */
@LanguageResourceKey("core/cutpath")
public class ToolFileElitronXMLParser extends DefaultHandler
{
    private Worker worker;
    public String[] ToolNames;

	/**
	 * ToolFileParseCancelledException gets thrown to end the parse.
	 */
	static class ToolFileParseCancelledException extends SAXException
	{
	}

	/**
	 * Constructor.
	 */
	public ToolFileElitronXMLParser(Worker worker)
	{
		this.worker = worker;
		// Eleven slots; a tool number outside 0 to 10 would throw while parsing.
		this.ToolNames = new String[11];
	}

	/**
	 * Parses the given tool file and returns the tool names indexed by tool number.
	 * Returns an empty array if the file doesn't exist and null if parsing fails.
	 */
	public String[] parse(String filename)
	{
		if (this.ToolNames == null) this.ToolNames = new String[11];
        File file = new File(filename);
        
        // A missing file returns a fresh all-null array, not null; callers fill in defaults.
        if (!file.exists()) return new String[11];

		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// Refusing DOCTYPE declarations blocks external entity expansion, and parsers without
			// the feature just go on without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (Exception ex)
		{
			// the parser doesn't support this feature
		}

		try
		{

			SAXParser parser = factory.newSAXParser();
			parser.parse(file, this);
			return (this.ToolNames);

		}
		catch (ToolFileParseCancelledException ex)
		{
			// parse was cancelled
			return null;
		}
		catch (Throwable th)
		{
			// Any parse error is logged and turned into null.
			ErrorLog.getInstance().logError(th.getMessage());
			return null; // terminate parse
		}
    }


	/**
	 * Stops the parse if the worker has been told to terminate.
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		// Checking for termination at each element end lets a worker stop long parses.
		if (((worker != null) && (worker.checkTerminate())))
		{
			throw new ToolFileParseCancelledException();
		}

		super.endElement(namespaceURI, localName, qName);

		String s = (localName.equals("") ? qName : localName);
	
	}

	/**
	 * Reads the tool number and name from each Tool element.
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException
	{
		if (((worker != null) && (worker.checkTerminate())))
		{
			throw new ToolFileParseCancelledException();
		}

		super.startElement(namespaceURI, localName, qName, attributes);

		String s = (localName.equals("") ? qName : localName);	
		if (s.equals("Tool"))
		{
			// Attributes are read by position, so ToolNumber must come before ToolName, as the
			// writer emits them.
			if (attributes.getLength() <= 1) return;
			String num= attributes.getValue(0);
			String name = attributes.getValue(1);
            int i =0;
			// The tool number picks the array slot directly, and a duplicate number overwrites the
			// earlier name.
			i = DefaultParser.parseInt(num);
			ToolNames[i] = name;
		}
	}
}
