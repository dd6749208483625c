/*
 * Keeps the same weak-reference listener registry as for media groups, but for media changes.
 * setMedia logs the media with its group and printer, then passes source and media to
 * processMediaChange on each live listener. Registration and notification share the lock on the
 * static list, and each listener appears at most once, compared by identity.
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
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

public class MediaUpdateManager
{
	@GuardedBy("listeners")
	private final static List<WeakReference<IMediaUpdateListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<IMediaUpdateListener>>());

	public static void addListener(IMediaUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Make sure the listener hasn't been added twice.
			for (WeakReference<IMediaUpdateListener> ref : listeners)
			{
				if (ref.get() != null && ref.get() == listener)
					return;
			}
			listeners.add(new WeakReference<IMediaUpdateListener>(listener));
		}
	}

	public static void removeListener(IMediaUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Remove the entries that refer to the given listener.
			for (Iterator<WeakReference<IMediaUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IMediaUpdateListener> ref = i.next();

				// Removes every entry for this listener; addListener's duplicate check means there
				// is normally at most one.
				if (ref.get() != null && ref.get() == listener)
				{
					i.remove();
				}
			}
		}
	}

	public static void setMedia(Object source, IMedia media)
	{
		synchronized (listeners)
		{
			// A null media skips the detail logging but is still sent to every listener.
			if(media != null)
			{
				IMediaGroup mediaGroup = media.getMediaGroup();
				// A media without a group is logged with both group and printer as null rather
				// than failing.
				IPrinter printer = mediaGroup == null ? null : mediaGroup.getPrinter();
				ErrorLog.getInstance().logDebug("Processing Media Change: [" + media.getName() + "], MediaGroup: [" +
						(mediaGroup == null ? null : mediaGroup.getName()) + "], Printer: [" + printer + "]");
				
				// Frames 2 and 3 are normally the caller of setMedia and that caller's caller.
				StackTraceElement calledBy[] = Thread.currentThread().getStackTrace();
				String level1 = calledBy[2].toString();
				ErrorLog.getInstance().logDebug("Called by " + level1);
				
				String level2 = calledBy[3].toString();
				ErrorLog.getInstance().logDebug("Called by " + level2);
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing Media Change: [null]");
			}
			IMediaUpdateListener listener;
			for (WeakReference<IMediaUpdateListener> ref : new LinkedList<WeakReference<IMediaUpdateListener>>(listeners))
			{
				if ( (listener = ref.get()) != null)
				{
					listener.processMediaChange(source, media);
				}
			}
		}
	}
}
