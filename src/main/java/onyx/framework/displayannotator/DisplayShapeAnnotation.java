package onyx.framework.displayannotator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;

/**
 * A shape drawn over the image: filled with the paint (or the color) when fill is set, and
 * outlined in the color with a stroke of the given width unless it is filled without a paint.
 */
public class DisplayShapeAnnotation implements IDisplayAnnotation {
	private Shape shape;
	private Paint paint;
	private Color color;
	private float strokeWidth;
	private boolean fill;
	private RenderingHints hints;

	public DisplayShapeAnnotation(Shape shape, Paint paint, Color color, float strokeWidth, boolean fill,
			RenderingHints hints) {
		this.shape = shape;
		this.paint = paint;
		this.color = color;
		this.strokeWidth = strokeWidth;
		this.fill = fill;
		this.hints = hints;
	}

	public void paint(Graphics2D g) {
		// A copy keeps the added hints and the stroke out of the graphics shared by the other
		// annotations.
		Graphics2D g2 = (Graphics2D) g.create();
		if (hints != null)
			g2.addRenderingHints(hints);
		if (fill) {
			g2.setPaint(paint != null ? paint : color);
			g2.fill(shape);
		}
		// No outline when the color itself filled the shape, since it would draw over it; no
		// outline without a color.
		if ((!fill || paint != null) && color != null) {
			g2.setColor(color);
			g2.setStroke(new BasicStroke(strokeWidth));
			g2.draw(shape);
		}
		g2.dispose();
	}
}
