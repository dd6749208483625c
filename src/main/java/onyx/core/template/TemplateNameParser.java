package onyx.core.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.utils.ErrorLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility for getting the name of an image template from its XML document
 * without parsing the whole document.  Parsing stops as soon as the name
 * attribute of the ImageTemplate element has been read.
 */
public class TemplateNameParser extends DefaultHandler{

	SAXParser saxParser;
	String name;

	/**
	 * Parses the given file for the template name.
	 * @param filepath
	 * @return The name of the template, or null if the name could not be retrieved.
	 */
	public String parse(String filepath){
		return parse(new File(filepath));
	}

	/**
	 * Parses the given file for the template name.
	 * @param file
	 * @return The name of the template, or null if the name could not be retrieved.
	 */
	public String parse(File file){
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return parse(in);
		} catch (FileNotFoundException e) {
			return null;
		} finally{
			if (in != null){
				try {
					in.close();
				} catch (IOException e) {
					ErrorLog.getInstance().logError(XMLTemplateUtils.class + ": I/O Error parsing template.");
				}
			}
		}
	}

	public String parse(InputStream stream){
		// Reset first so a failed or name-less parse returns null rather than an earlier result.
		name = null;
		if (stream == null){
			return null;
		}

		try{
			// The parser is built once and reused, so one instance must not parse two streams at
			// the same time.
			if (saxParser == null){
				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				// External entities and external DTDs are turned off so parsing a template never
				// loads other files or network resources.
				saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				saxParser = saxFactory.newSAXParser();		
			}
			saxParser.parse(stream, this);
		}catch (Throwable t){
			//parser throws an exception after getting the name, to stop it from parsing the whole file.
			//swallow the error
		}

		return name;
	}

	/**
	 * Override to check the start elements for getting the name of
	 * the image template
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)  throws SAXException{
		super.startElement(namespaceURI, localName, qName, attrs);
		// localName is empty when the parser is not namespace-aware, so the qualified name is used
		// then.
		String name = localName.equals("")? qName : localName;

		if (name.equals("ImageTemplate")){
			this.name = attrs.getValue("name");
			// Throwing stops the parse at the first ImageTemplate element; a missing name
			// attribute leaves null.
			throw new SAXException("Name found.");
		}

	}

}
