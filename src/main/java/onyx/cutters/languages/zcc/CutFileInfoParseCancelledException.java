package onyx.cutters.languages.zcc;

import org.xml.sax.SAXException;

/** A class that indicates that parsing of the CutFileInfo info was aborted. */
class CutFileInfoParseCancelledException extends SAXException
{
}
