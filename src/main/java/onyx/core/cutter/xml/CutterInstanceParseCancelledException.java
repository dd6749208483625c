package onyx.core.cutter.xml;

import org.xml.sax.SAXException;

/**
 * Used to wind up when we're done parsing the file.
 * 
 * 
 */
class CutterInstanceParseCancelledException extends SAXException
{
}
