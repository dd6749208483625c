package onyx.framework.displayannotator;

import java.awt.Graphics2D;

/**
 * Something a DisplayAnnotator draws over its image.
 */
public interface IDisplayAnnotation {
	/**
	 * g is shared by all annotations of a DisplayAnnotator; change its settings only on a copy.
	 */
	void paint(Graphics2D g);
}
