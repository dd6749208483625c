package onyx.framework.ui;

import java.awt.Component;

/**
 * An object that can create views of itself.
 */
public interface IVisualProxyProvider {

	/**
	 * @param property which view
	 * @param type the form of the view
	 * @return the view, or null when the property is not provided
	 */
	Component createProxy(UIProperty property, UIType type);
}
