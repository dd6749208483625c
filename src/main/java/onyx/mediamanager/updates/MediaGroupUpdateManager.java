/*
 * Broadcasts media group changes to registered listeners, holding each listener only through a
 * weak reference so registering it does not keep it alive. Callers register with addListener,
 * unregister with removeListener, and report a change with setMediaGroup. setMediaGroup logs the
 * change and its two calling frames, then calls processMediaGroupChange on every listener not yet
 * collected. All three methods lock the shared static list, so registration and notification never
 * interleave.
 */
package onyx.mediamanager.updates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ErrorLog;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

public class MediaGroupUpdateManager
{
	/**
	 * Entries whose listener has been collected stay in the list and are skipped when notifying.
	 */
	@GuardedBy("listeners")
	private final static List<WeakReference<IMediaGroupUpdateListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<IMediaGroupUpdateListener>>());

	public static void addListener(IMediaGroupUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Make sure the listener hasn't been added twice.
			for (WeakReference<IMediaGroupUpdateListener> ref : listeners)
			{
				// The comparison is by identity, so a distinct listener that is only equal by
				// equals() is added as a separate entry.
				if (ref.get() != null && ref.get() == listener)
					return;
			}
			listeners.add(new WeakReference<IMediaGroupUpdateListener>(listener));
		}
	}

	public static void removeListener(IMediaGroupUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Remove the entries that refer to the given listener.
			for (Iterator<WeakReference<IMediaGroupUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IMediaGroupUpdateListener> ref = i.next();

				if (ref.get() != null && ref.get() == listener)
				{
					i.remove();
				}
			}
		}
	}

	public static void setMediaGroup(Object source, IMediaGroup group)
	{
		synchronized (listeners)
		{
			if(group != null)
			{
				IPrinter printer = group.getPrinter();
				ErrorLog.getInstance().logDebug("Processing MediaGroup Change: [" + group.getName() +
						"], Printer: [" + printer + "]");
				
				// Index 0 is normally getStackTrace itself and 1 is this method, so 2 and 3 are
				// the caller and that caller's caller.
				StackTraceElement calledBy[] = Thread.currentThread().getStackTrace();
				String level1 = calledBy[2].toString();
				ErrorLog.getInstance().logDebug("Called by " + level1);
				
				String level2 = calledBy[3].toString();
				ErrorLog.getInstance().logDebug("Called by " + level2);
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing MediaGroup Change: [null]");
			}
			IMediaGroupUpdateListener listener;
			// Notifying from a copy lets a listener add or remove listeners during its callback:
			// the lock is reentrant for the same thread, and the list being changed is not the one
			// being iterated.
			for (WeakReference<IMediaGroupUpdateListener> ref : new LinkedList<WeakReference<IMediaGroupUpdateListener>>(listeners))
			{
				if ( (listener = ref.get()) != null)
				{
					listener.processMediaGroupChange(source, group);
				}
			}
		}
	}
}
