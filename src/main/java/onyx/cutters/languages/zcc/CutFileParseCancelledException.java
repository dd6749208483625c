package onyx.cutters.languages.zcc;

import org.xml.sax.SAXException;

/** A class that indicates that parsing of the CutFile info was aborted. */
class CutFileParseCancelledException extends SAXException
{
}
