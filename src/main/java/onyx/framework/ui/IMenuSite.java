package onyx.framework.ui;

/**
 * A component that holds menus added by visual proxies.
 */
public interface IMenuSite {

	/** Remove the menus the proxy added. */
	void removeMenus(IVisualProxy proxy);
}
