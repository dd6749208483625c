package onyx.core.comm;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.utils.ErrorLog;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the device list XML of the USB driver into UsbDevice objects.
 */
public class USBXMLParser extends DefaultHandler {
    /**
     * The list is shared by all calls to parse: a second parse adds to the devices of the first
     * and returns the same list.
     */
    private ArrayList<UsbDevice> devices = new ArrayList<UsbDevice>();
    
	public USBXMLParser() {
		super();
		
	}
	
/**
 * Returns whatever was collected before a parse error; errors are only printed, never thrown.
 */
public ArrayList<UsbDevice> parse(String rawXml) {

	SAXParserFactory factory = SAXParserFactory.newInstance();
	try {
		// Rejects DOCTYPE declarations where the parser supports it; an unsupported feature is
		// ignored.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	} catch (Exception e) {
		// parser does not support the feature
	}
	SAXParser parser;
	try {
		parser = factory.newSAXParser();
	    // escape ampersands so device names containing them parse
	    String validXML = rawXml.replaceAll("&", "&amp;");
		parser.parse(new InputSource(new StringReader(validXML)), this);
	} catch (Throwable t) {
		// Any failure lands here, a null rawXml included, and the devices added before it are
		// still returned.
		t.printStackTrace();
	}
	return devices;
}

    public void startElement(String uri, String localName,
			String tag, Attributes atts) {
    	try {
    		// DefaultHandler declares SAXException here but this override does not, so it is
    		// rethrown unchecked.
    		super.startElement(uri, localName, tag, atts);
    	} catch (SAXException e) {
    		throw sneakyThrow(e);
    	}
		
    	// Uses the qualified name when the parser is not namespace-aware and leaves localName
    	// empty.
    	String name = localName.equals("") ? tag : localName;
    	
 		// Every element is logged, the root included.
 		ErrorLog.getInstance().logError("startElement uri = " + uri + " localName = " + localName + " qName = " + tag );
        if (name.equals("usb")) {
            // Root of the XML Doc.  So ignore!
        }
        else if (name.equals("GCCUsbDevice") || name.equals("UsbDevice")) {
            // parse each one of these and add to the list
            if (atts.getLength() < 1) return;
            // Attributes are read by position: the first becomes the name, the second the id.
            String device = atts.getValue(0);
            // With only one attribute this is null, which SAX gives for an index out of range.
            String argName = atts.getValue(1);
            UsbDevice usbDevice = new UsbDevice(device, argName);
            devices.add(usbDevice);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable leaves unchanged; the return type
        // only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
