package onyx.core.cutfile.xml;

import org.xml.sax.SAXException;

/**
 * Exception thrown to stop the <i>CutFileInfo</i> parse once the
 * <i>cut-list</i> element has been read or the worker is terminated.
 *
 */
class CutFileInfoParseCancelledException
extends SAXException
{
}
