/*
 * Delivers mode changes to weakly held listeners, in the same way as the media and media group
 * registries. setMode follows the mode to its media, group and printer only for the debug log,
 * stopping at the first null link. It then calls processModeChange on each listener not yet
 * collected. The lock on the static list is held through the whole notification, so listener
 * callbacks for one setMode call finish before another call can start.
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
import onyx.printer.IMode;
import onyx.printer.IPrinter;

public class ModeUpdateManager
{
	@GuardedBy("listeners")
	private final static List<WeakReference<IModeUpdateListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<IModeUpdateListener>>());

	public static void addListener(IModeUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Make sure the listener hasn't been added twice.
			for (WeakReference<IModeUpdateListener> ref : listeners)
			{
				if (ref.get() != null && ref.get() == listener)
					return;
			}
			// The listener is stored weakly: the caller must keep its own strong reference, or the
			// listener may stop receiving changes without notice.
			listeners.add(new WeakReference<IModeUpdateListener>(listener));
		}
	}

	public static void removeListener(IModeUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Remove the entries that refer to the given listener.
			for (Iterator<WeakReference<IModeUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IModeUpdateListener> ref = i.next();

				if (ref.get() != null && ref.get() == listener)
				{
					i.remove();
				}
			}
		}
	}

	public static void setMode(Object source, IMode mode)
	{
		synchronized (listeners)
		{
			if(mode != null)
			{
				IMedia media = mode.getMedia();
				// Each link may be null; for example, a mode with no media logs media, group and
				// printer all as null.
				IMediaGroup mediaGroup = media == null ? null : media.getMediaGroup();
				IPrinter printer = mediaGroup == null ? null : mediaGroup.getPrinter();
				ErrorLog.getInstance().logDebug("Processing Mode Change: [" + mode.getName() + "], Media: [" +
						(media == null ? null : media.getName()) + "], MediaGroup: [" +
						(mediaGroup == null ? null : mediaGroup.getName()) + "], Printer: [" + printer + "]");
				
				StackTraceElement calledBy[] = Thread.currentThread().getStackTrace();
				String level1 = calledBy[2].toString();
				ErrorLog.getInstance().logDebug("Called by " + level1);
				
				String level2 = calledBy[3].toString();
				ErrorLog.getInstance().logDebug("Called by " + level2);
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing Mode Change: [null]");
			}
			IModeUpdateListener listener;
			// The snapshot lets callbacks register or unregister listeners without disturbing this
			// loop; such changes take effect on the next setMode.
			for (WeakReference<IModeUpdateListener> ref : new LinkedList<WeakReference<IModeUpdateListener>>(listeners))
			{
				if ( (listener = ref.get()) != null)
				{
					listener.processModeChange(source, mode);
				}
			}
		}
	}
}
