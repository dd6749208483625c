package onyx.core.cutfile.xml;

import org.xml.sax.SAXException;

/**
 * Exception thrown to terminate the <i>CutFile</i> parse when
 * the worker is terminated.
 *
 */
class CutFileParseCancelledException
extends SAXException
{
}
