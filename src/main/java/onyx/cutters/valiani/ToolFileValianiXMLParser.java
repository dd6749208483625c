package onyx.cutters.valiani;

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
 * Parses the Valiani tool file into a table of tool names.
 */
@LanguageResourceKey("core/cutpath")
public class ToolFileValianiXMLParser extends DefaultHandler{

	/**
	 * Indexed by tool number, so only tool numbers 0 to 10 fit; a larger or negative number in the
	 * file ends the parse with an error and a null result.
	 */
	public String[] ToolNames; 
	private Worker worker;
	/**
	 * Thrown from the SAX callbacks to stop parsing early; parse catches it before the generic
	 * handler, so a cancel returns null without logging an error.
	 */
	static class ToolFileParseCancelledException extends SAXException {

    }
	/**
	 * Creates a new parser that can be cancelled through the given worker
	 */
	public ToolFileValianiXMLParser(Worker worker) {
		this.worker = worker;
		ToolNames = new String[11];
	}
	/**
	 * Parses a Valiani tool file and returns the tool names
	 * 
	 * @param path
	 * @return the tool names, or null if parsing failed or was cancelled
	 */
	public String[] parse(String path) {
		// The array is reused across calls, so names from an earlier parse stay in slots the new
		// file does not set.
		if (ToolNames == null) {
            ToolNames = new String[11];
        }
		
		File file = new File(path);
		 // A missing file yields a fresh array of 11 null names rather than null, so callers
		 // cannot tell it apart from a file with no tools.
		 if (!file.exists()) {
            // silently ignore the file is not existing...
            return new String[11];
        }
		 
		 // use SAX to parse through the document.
         SAXParserFactory spf = SAXParserFactory.newInstance();
         try {
            // External entities are switched off so a tool file cannot pull in other files or URLs
            // while it is read.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         } catch (Exception e) {
            // parser does not support these features; keep its defaults
         }
         try {
            SAXParser saxParser = spf.newSAXParser();
            saxParser.parse(file, this);
            return ToolNames;
         } catch (ToolFileParseCancelledException e) {
            return null;
         } catch (Throwable t) {
            ErrorLog.getInstance().logError(t.getMessage());
            return null;
         }

	}
	
	 public void endElement(String uri,
             String localName,
             String qName) throws SAXException{
		 // Cancellation is checked on every element, so a long file stops soon after the worker
		 // asks to terminate.
		 if (worker != null && worker.checkTerminate()) {
            throw new ToolFileParseCancelledException();
		 }

		 super.endElement(uri, localName, qName);
		 String name = localName.equals("") ? qName : localName;
	 }
	 
	/**
	 * a handler for the sax parser
	 * @throws SAXException 
	 */
	public void startElement(String uri,
						     String localName,
						     String qName,
						     Attributes attributes) throws SAXException 
						    {
		
		 // Same cancellation check as in endElement, so a cancel is seen at the start of an
		 // element too.
		 if (worker != null && worker.checkTerminate()) {
              throw new ToolFileParseCancelledException();
         }

         super.startElement(uri, localName, qName, attributes);

         // Falls back to the qualified name when the parser is not namespace aware and leaves
         // localName empty.
         String name = localName.equals("") ? qName : localName;
         if (name.equals("Tool")) {
        	 if (attributes.getLength() <= 1)
                 return; // needs a tool number and a tool name
             // Attributes are read by position, not by name: the first is taken as the tool number
             // and the second as the tool name.
             String name1 = attributes.getValue(0); 
             String name2 = attributes.getValue(1); 
             int ss = DefaultParser.parseInt(name1);
             // A repeated tool number overwrites the earlier name.
             ToolNames[ss] = name2;
         }
	}

	}
