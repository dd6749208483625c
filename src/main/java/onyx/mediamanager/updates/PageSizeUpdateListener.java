package onyx.mediamanager.updates;

import onyx.printer.PageSize;

/**
 * Told by PageSizeUpdateManager when the active page size changes.
 */
public interface PageSizeUpdateListener
{
	/**
	 * Called with the manager's lock held; pageSize may be null.
	 */
	void processPageSizeChange(Object source, PageSize pageSize);
}
