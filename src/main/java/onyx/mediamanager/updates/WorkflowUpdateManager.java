package onyx.mediamanager.updates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.workflow.CustomWorkflow;

/**
 * Static registry of workflow listeners held by weak reference; collected listeners are skipped
 * when notifying.
 */
public class WorkflowUpdateManager
{
	@GuardedBy("listeners")
	private final static List<WeakReference<IWorkflowUpdateListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<IWorkflowUpdateListener>>());

	public static void addListener(IWorkflowUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Make sure the listener hasn't been added twice.
			for (WeakReference<IWorkflowUpdateListener> ref : listeners)
			{
				// Compared by identity, not equals().
				if (ref.get() != null && ref.get() == listener)
					return;
			}
			// Only a weak reference is kept; the caller must keep the listener reachable to go on
			// receiving changes.
			listeners.add(new WeakReference<IWorkflowUpdateListener>(listener));
		}
	}

	public static void removeListener(IWorkflowUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Remove the entries that refer to the given listener.
			for (Iterator<WeakReference<IWorkflowUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IWorkflowUpdateListener> ref = i.next();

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
	public static void setWorkflow(Object source, CustomWorkflow workflow)
	{
		synchronized (listeners)
		{
			if(workflow != null)
			{
				ErrorLog.getInstance().logDebug("Processing Workflow Change: [" + workflow + "]");
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing Workflow Change: [null]");
			}
			IWorkflowUpdateListener listener;
			// A copy is iterated so listeners may add or remove themselves from inside the
			// callback.
			for (WeakReference<IWorkflowUpdateListener> ref : new LinkedList<WeakReference<IWorkflowUpdateListener>>(listeners))
			{
				if ( (listener=ref.get()) != null)
				{
					// Called with the listeners lock held; a null value is passed on to
					// listeners as well.
					listener.processWorkflowChange(source, workflow);
				}
			}
		}
	}
}
