package onyx.framework.ui;

import javax.swing.JComponent;

/**
 * A view of some object; VisualProxyManager keeps it updated.
 */
public interface IVisualProxy {

	/** The component that shows the proxy. */
	JComponent getComponent();

	/** Refresh the view; data is the event that caused the update, or null. */
	void updateProxy(Object data);
}
