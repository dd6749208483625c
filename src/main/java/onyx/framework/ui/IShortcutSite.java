package onyx.framework.ui;

/**
 * A component that holds keyboard shortcuts added by visual proxies.
 */
public interface IShortcutSite {

	/** Remove the shortcuts the proxy added. */
	void removeShortcuts(IVisualProxy proxy);
}
