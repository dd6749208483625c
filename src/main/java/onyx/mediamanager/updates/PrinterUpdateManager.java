/*
 * Keeps a weak-reference registry for printer change listeners. setPrinter logs the printer's
 * string form and forwards source and printer to processPrinterChange on each listener still
 * reachable, under the same list lock used by addListener and removeListener.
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
import onyx.printer.IPrinter;

public class PrinterUpdateManager
{
	@GuardedBy("listeners")
	private final static List<WeakReference<IPrinterUpdateListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<IPrinterUpdateListener>>());

	public static void addListener(IPrinterUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Make sure the listener hasn't been added twice.
			for (WeakReference<IPrinterUpdateListener> ref : listeners)
			{
				// A listener already present returns early, so repeated registration still yields
				// one notification per change.
				if (ref.get() != null && ref.get() == listener)
					return;
			}
			listeners.add(new WeakReference<IPrinterUpdateListener>(listener));
		}
	}

	public static void removeListener(IPrinterUpdateListener listener)
	{
		synchronized (listeners)
		{
			// Remove the entries that refer to the given listener.
			for (Iterator<WeakReference<IPrinterUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IPrinterUpdateListener> ref = i.next();

				if (ref.get() != null && ref.get() == listener)
				{
					i.remove();
				}
			}
		}
	}

	public static void setPrinter(Object source, IPrinter printer)
	{
		synchronized (listeners)
		{
			// No caller frames are logged here, and null and non-null printers are both forwarded
			// to the listeners.
			if(printer != null)
			{
				ErrorLog.getInstance().logDebug("Processing Printer Change: [" + printer + "]");
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing Printer Change: [null]");
			}
			IPrinterUpdateListener listener;
			// Listeners are called in registration order, because addListener appends to an
			// ArrayList.
			for (WeakReference<IPrinterUpdateListener> ref : new LinkedList<WeakReference<IPrinterUpdateListener>>(listeners))
			{
				if ( (listener=ref.get()) != null)
				{
					listener.processPrinterChange(source, printer);
				}
			}
		}
	}
}
