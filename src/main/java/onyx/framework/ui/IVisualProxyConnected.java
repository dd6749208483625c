package onyx.framework.ui;

/**
 * A visual proxy that adds menus, toolbar buttons and shortcuts to the application when shown.
 */
public interface IVisualProxyConnected extends IVisualProxy {

	/**
	 * Any of the sites may be null when no such site is found.
	 */
	void connectToApplication(ApplicationConnectionSites sites);
}
