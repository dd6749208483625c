/*
 * Paints a fixed image at the component's origin and then each annotation in the order it was
 * added, so later annotations cover earlier ones. Adding or removing an annotation repaints at
 * once.
 */
package onyx.framework.displayannotator;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Shows an image with annotations drawn over it on screen, in the order they were added.
 */
@SuppressWarnings("serial")
public class DisplayAnnotator extends JComponent {
	private RenderedImage image;
	private final ArrayList<IDisplayAnnotation> annotations = new ArrayList<IDisplayAnnotation>();

	public DisplayAnnotator(RenderedImage image) {
		this.image = image;
	}

	public void addAnnotation(IDisplayAnnotation annotation) {
		annotations.add(annotation);
		repaint();
	}

	public void removeAnnotation(IDisplayAnnotation annotation) {
		// Removes only the first annotation that equals the argument, since the same annotation
		// may be added more than once.
		annotations.remove(annotation);
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		// Without an image the component asks for no space, 0 by 0.
		return image == null ? new Dimension(0, 0) : new Dimension(image.getWidth(), image.getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Paints on a copy, so hints or transforms set by annotations do not reach the graphics
		// Swing passes in; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		if (image != null)
			g2.drawRenderedImage(image, new AffineTransform());
		for (IDisplayAnnotation a : annotations)
			a.paint(g2);
		g2.dispose();
	}
}
