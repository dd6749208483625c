package onyx.framework.utils;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler of the XML parsers: warnings are logged; errors (e.g. a document that breaks
 * its schema) and fatal errors end the parse.
 */
public class OnyxErrorHandler implements ErrorHandler {

    @Override
    public void warning(SAXParseException exception) throws SAXException {
        // Warnings are only logged; parsing goes on.
        ErrorLog.getInstance().logWarning(describe(exception));
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        // Throwing ends the parse; the caller gets this exception from parse().
        throw exception;
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }

    private static String describe(SAXParseException e) {
        // SAX reports -1 for a line or column it does not know.
        return "XML line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage();
    }
}
