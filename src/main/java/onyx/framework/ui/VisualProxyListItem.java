package onyx.framework.ui;

import java.awt.Component;

/*
 * Visual Proxy List Item
 */	
class VisualProxyListItem {
	// the string that will be displayed to the user
	private final String displayName;
	// the visual proxy
	public final IVisualProxy proxy;
	// The application connection sites
	private ApplicationConnectionSites connectionSites;
	
	public VisualProxyListItem(IVisualProxy proxy) {
		this.proxy = proxy;
		this.connectionSites = null;
		// Nested class names contain '$', which is replaced so the monitor list is easier to read.
		this.displayName = proxy.getClass().getName().replace("$", "  ---  ");
	}
	
	/** For proxies that have the right interface, find the portal that should hold the 
	  * menus and toolbar buttons and add the proxy
	  */
	public void connectProxy() {
		// Only proxies implementing IVisualProxyConnected are connected; others are ignored.
		if (!(proxy instanceof IVisualProxyConnected)) {
			return;
		}
		
		IVisualProxyConnected iConnect = (IVisualProxyConnected)proxy;
	
		// remove any items that may already have been defined
		disconnectProxy();
			
		// get the menu and toolbar sites for this component
		Component comp = proxy.getComponent();
		IMenuSite menuSite = null;
		IToolbarSite toolbarSite = null;
		IShortcutSite shortcutSite = null;
		// The walk runs from the component itself up to the root. Each site is taken only once, so
		// the nearest ancestor of each kind wins.
		while (true) {
			// set the menu site
			if (menuSite == null && comp instanceof IMenuSite) {
				menuSite = (IMenuSite)comp;
			}
			
			// set the toolbar
			if (toolbarSite == null && comp instanceof IToolbarSite) {
				toolbarSite = (IToolbarSite)comp;
			}
			
			// set the shortcut site
			if (shortcutSite == null && comp instanceof IShortcutSite) {
				shortcutSite = (IShortcutSite)comp;
			}
			
			comp = comp.getParent();
			if (comp == null) {
				break;
			}
		}
		
		// add the sites to the container
		connectionSites = new ApplicationConnectionSites(menuSite, toolbarSite, shortcutSite);
		
		// connect to application
		iConnect.connectToApplication(connectionSites);
	} // end of connectProxy()
	
	/** The name shown in the proxy monitor
	 */
	@Override
	public String toString() {
		return displayName;
	}
	
	/** Remove the proxy from the application - the menus, toolbar buttons and shortcuts the proxy
	  * added are removed from their sites
	  */
	public void disconnectProxy() {
		// The sites are null until the first connect. They are not cleared afterwards, so calling
		// this again repeats the removals.
		if (connectionSites == null) {
			return;
		}
		
		// remove the proxy's menus
		if (connectionSites.menuSite != null) {
			connectionSites.menuSite.removeMenus(proxy);
		}
		
		// remove the proxy's toolbar buttons
		if (connectionSites.toolbarSite != null) {
			connectionSites.toolbarSite.removeToolbarButtons(proxy);
		}
		
		// remove the proxy's shortcuts
		if (connectionSites.shortcutSite != null) {
			connectionSites.shortcutSite.removeShortcuts(proxy);
		}
	} // end of disconnectProxy()	
}
