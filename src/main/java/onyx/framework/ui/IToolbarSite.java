package onyx.framework.ui;

/**
 * A component that holds toolbar buttons added by visual proxies.
 */
public interface IToolbarSite {

	/** Remove the toolbar buttons the proxy added. */
	void removeToolbarButtons(IVisualProxy proxy);
}
