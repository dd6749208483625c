package onyx.mediamanager.cms.inklimit;

import onyx.printer.TableFile;

/**
 * Writes an ink limit setting into a table file.
 */
public interface InkLimitWriter
{
	/**
	 * The ink limit that write is to put into the table file.
	 */
	void setInkLimit(InkLimit inkLimit);

	/**
	 * @return true if the ink limit was written
	 */
	boolean write(TableFile tableFile);
}
