package onyx.mediamanager.updates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ErrorLog;
import onyx.printer.CMSType;
import onyx.printer.IModeData;

/**
 * Static registry of mode data listeners held by weak reference; collected listeners are skipped
 * when notifying.
 */
public class ModeDataUpdateManager
{
	@GuardedBy("listeners")
	private final static List<WeakReference<IModeDataUpdateListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<IModeDataUpdateListener>>());

	public static void addListener(IModeDataUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Make sure the listener hasn't been added twice.
			for (WeakReference<IModeDataUpdateListener> ref : listeners)
			{
				// Compared by identity, not equals().
				if (ref.get() != null && ref.get() == listener)
					return;
			}
			// Only a weak reference is kept; the caller must keep the listener reachable to go on
			// receiving changes.
			listeners.add(new WeakReference<IModeDataUpdateListener>(listener));
		}
	}

	public static void removeListener(IModeDataUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Remove the entries that refer to the given listener.
			for (Iterator<WeakReference<IModeDataUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IModeDataUpdateListener> ref = i.next();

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
	public static void setModeData(Object source, CMSType type, IModeData modeData)
	{
		synchronized (listeners)
		{
			if(modeData != null)
			{
				ErrorLog.getInstance().logDebug("Processing ModeData Change: [" + type + "], [" + modeData + "]");
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing ModeData Change: [null]");
			}
			IModeDataUpdateListener listener;
			// A copy is iterated so listeners may add or remove themselves from inside the
			// callback.
			for (WeakReference<IModeDataUpdateListener> ref : new LinkedList<WeakReference<IModeDataUpdateListener>>(listeners))
			{
				if ( (listener=ref.get()) != null)
				{
					// Called with the listeners lock held; a null value is passed on to
					// listeners as well.
					listener.processModeDataChange(source, type, modeData);
				}
			}
		}
	}
}
