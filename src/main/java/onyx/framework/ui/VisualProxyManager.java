package onyx.framework.ui;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import onyx.framework.monitoring.DebugMonitor;

/** Visual proxies register with this object to receive the following events
	1. Connect proxy to the application when it becomes displayable so it can add menus, toolbar buttons and shortcuts
	2. Proxy is removed from the application and any added items should be removed
	3. Update the proxy on request
  */
public class VisualProxyManager implements HierarchyListener {
	// The list of proxies registered for receiving events
	ArrayList<VisualProxyListItem> proxyList;

	// This is the monitoring UI used to view open proxies
	private static VisualProxyMonitor proxyMonitor;
	
	// This is set to true when we are in the update cycle
	AtomicBoolean isUpdating = new AtomicBoolean(false);
	
	/*
  	 * Static Constructor
	 */
	static {
		// The monitor is created once per class, and only when debug monitoring is on; otherwise
		// it stays null and every use checks for null.
		if (DebugMonitor.debugMonitoringEnabled()) {
			proxyMonitor = new VisualProxyMonitor();
		}
	}

	/*
  	 * Constructor
	 */
	public VisualProxyManager() {
		this.proxyList = new ArrayList<VisualProxyListItem>();
	}

	/*
  	 * Public Functions
	 */
	
	/** Get the array of registered proxies
	 */
	public IVisualProxy[] getProxies() {
		// The proxies are copied into a new array, so callers can iterate while the list changes,
		// for example when a proxy is removed during an update.
		IVisualProxy[] proxies = new IVisualProxy[proxyList.size()];
		Object[] objects = new Object[proxies.length];
		proxyList.toArray(objects);
		int nProxyIndex = 0;
		for (Object object : objects) {
			if (object instanceof VisualProxyListItem) {
				proxies[nProxyIndex] = ((VisualProxyListItem)object).proxy;
				nProxyIndex++;
			}
		}
		return proxies;
	}
	
	/** Clear the list without disconnecting the proxies
	 */
	public void clearProxies() {
		proxyList.clear();
	}

	/** Check the list to see if this proxy is already registered
	 */
	public boolean contains(IVisualProxy proxy) {
		for (VisualProxyListItem item : proxyList) {
			// Identity comparison: a different but equal proxy counts as not registered.
			if (item.proxy == proxy) {
				return true;
			}
		}
		return false;
	}
	
	/** Add a proxy that needs to receive event notifications (add menus, toolbar buttons, shortcuts to application)
	 */
	public JComponent addProxy(IVisualProxy proxy) {		
		// if the proxy is already in the list then just return the component
		if (contains(proxy)) {
			return proxy.getComponent();
		}
		
		// create and add the proxy item
		VisualProxyListItem proxyItem = new VisualProxyListItem(proxy);
		proxyList.add(proxyItem);

		// add proxy item for debugging
		if (proxyMonitor != null) {
			proxyMonitor.proxyAdded(proxyItem);
		}
		
		// update the data
		proxy.updateProxy(null);
		
		// Register for events
		proxy.getComponent().addHierarchyListener(this);
		return proxy.getComponent();
	}
	
	/** Update all the registered components in the list
	 */
	public void updateProxies(Object oEvent) {
		if (proxyList.size() == 0) {
			return;
		}
		
		// if we are not updating then kick off the update task else rely on a future update
		if (!isUpdating.get()) {
			// While a task is pending, further calls are dropped. The pending task passes on only
			// the oEvent of the call that scheduled it.
			isUpdating.set(true);
			
			// the task schedules itself and clears the updating flag when done
			new Runnable() {
				{
					// This instance initializer queues the task on the event dispatch thread as
					// soon as it is constructed.
					SwingUtilities.invokeLater(this);
				}

				@Override
				public void run() {
					try {
						for (IVisualProxy proxy : getProxies()) {
							proxy.updateProxy(oEvent);
						}
					} finally {
						// The flag is cleared in finally, so an exception from one proxy does not
						// block all later updates.
						isUpdating.set(false);
					}
				}
			};
		}
	}
	
	/** The size of the list
	 */
	public int size() {
		return proxyList.size();
	}
	
	/** Update the proxies
	 */
	public void updateProxies() {
		updateProxies(null);
	}
	
	/*
	 * Private Functions
	 */
	
	/** Remove the proxy for the component from the list
	 */
	private IVisualProxy removeProxy(Component comp) {
		// find the proxy item from the component
		VisualProxyListItem proxyItem = findProxyItem(comp);
		if (proxyItem != null) {
			// remove the item from the list
			proxyList.remove(proxyItem);
			
			// notify proxy monitor of the removal
			if (proxyMonitor != null) {
				proxyMonitor.proxyRemoved(proxyItem);
			}
			
			// return the proxy
			return proxyItem.proxy;
		}
		
		// couldn't find the proxy so return null
		return null;
	}
	
	/** Find the proxy item for the component
	 */
	private VisualProxyListItem findProxyItem(Component comp) {
		for (int nProxyIndex = 0; nProxyIndex < proxyList.size(); nProxyIndex++) {
			VisualProxyListItem item = proxyList.get(nProxyIndex);

			// The component is matched by identity, and the first match is returned.
			if (comp == item.proxy.getComponent()) {
				return item;
			}
		}
		
		return null;
	}
	
	/** Connect the proxy of the component to the application
	 */
	private void proxyAddedToContainer(Component comp) {
		// find the proxy item from the component
		VisualProxyListItem proxyItem = findProxyItem(comp);
				
		if (proxyItem != null) {
			proxyItem.connectProxy();
		}
	}
	
	/** Disconnect the proxy of the component and remove it from the list
	 */
	private void proxyRemovedFromContainer(Component comp) {
		// find the proxy item from the component
		VisualProxyListItem proxyItem = findProxyItem(comp);

		if (proxyItem != null) {
			proxyItem.disconnectProxy();
		}
		
		// remove the proxy
		removeProxy(comp);
	}
	
	/*
	 * Hierarchy Listener
	 */
	
	/** Connect or disconnect the proxy when the displayability of its component changes
	 */
	@Override
	public void hierarchyChanged(HierarchyEvent e) {
		// add the proxy to the application
		if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0 && e.getComponent().isDisplayable()) {
			proxyAddedToContainer(e.getComponent());
		}
		
		// remove the proxy from the application
		if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0 && !e.getComponent().isDisplayable()) {
			proxyRemovedFromContainer(e.getComponent());
		}
	}
}
