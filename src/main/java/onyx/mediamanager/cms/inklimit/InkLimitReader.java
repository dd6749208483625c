package onyx.mediamanager.cms.inklimit;

import onyx.printer.TableFile;

/**
 * Reads the ink limit setting of a table file.
 */
public interface InkLimitReader
{
	/**
	 * @return the ink limit read by the last parse, or null
	 */
	InkLimit getInkLimit();

	/**
	 * @return true if the table file held an ink limit that was read
	 */
	boolean parse(TableFile tableFile);
}
