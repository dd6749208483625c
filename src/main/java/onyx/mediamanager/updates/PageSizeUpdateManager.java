package onyx.mediamanager.updates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ErrorLog;
import onyx.printer.PageSize;

/**
 * Static registry of page size listeners held by weak reference; collected listeners are skipped
 * when notifying.
 */
public class PageSizeUpdateManager
{
	@GuardedBy("listeners")
	private final static List<WeakReference<PageSizeUpdateListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<PageSizeUpdateListener>>());

	public static void addListener(PageSizeUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Make sure the listener hasn't been added twice.
			for (WeakReference<PageSizeUpdateListener> ref : listeners)
			{
				// Compared by identity, not equals().
				if (ref.get() != null && ref.get() == listener)
					return;
			}
			// Only a weak reference is kept; the caller must keep the listener reachable to go on
			// receiving changes.
			listeners.add(new WeakReference<PageSizeUpdateListener>(listener));
		}
	}

	public static void removeListener(PageSizeUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Remove the entries that refer to the given listener.
			for (Iterator<WeakReference<PageSizeUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<PageSizeUpdateListener> ref = i.next();

				// Compared by identity; a listener that is not registered leaves the list
				// unchanged.
				if (ref.get() != null && ref.get() == listener)
				{
					i.remove();
				}
			}
		}
	}

	/**
	 * Listeners run on the caller's thread in the order they were added; an exception from one
	 * ends the loop and reaches the caller.
	 */
	public static void setPageSize(Object source, PageSize pageSize)
	{
		synchronized (listeners)
		{
			if(pageSize != null)
			{
				ErrorLog.getInstance().logDebug("Processing PageSize Change: [" + pageSize + "]");
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing PageSize Change: [null]");
			}
			PageSizeUpdateListener listener;
			// A copy is iterated so listeners may add or remove themselves from inside the
			// callback.
			for (WeakReference<PageSizeUpdateListener> ref : new LinkedList<WeakReference<PageSizeUpdateListener>>(listeners))
			{
				if ( (listener=ref.get()) != null)
				{
					// Called with the listeners lock held; a null value is passed on to
					// listeners as well.
					listener.processPageSizeChange(source, pageSize);
				}
			}
		}
	}
}
