package onyx.framework.media.jai.annotations;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * A shape, filled and/or outlined. A filled shape is filled with the paint, or with the color when
 * there is no paint; the outline is drawn in the color with the stroke (a plain 1 pixel stroke
 * when none is given) for an unfilled shape and for a shape filled with a paint.
 */
public class ShapeAnnotation extends Annotation {

	private Shape shape;
	private Paint paint;
	private Color color;
	private Stroke stroke;
	private boolean fill;

	public ShapeAnnotation(Shape shape, Paint paint, Color color, Stroke stroke, boolean fill, RenderingHints hints) {
		super(hints);
		this.shape = shape;
		this.paint = paint;
		this.color = color;
		this.stroke = stroke;
		this.fill = fill;
	}

	/** The shape's bounds, grown by the stroke's reach when an outline is drawn. */
	@Override
	public Rectangle getPlacement() {
		// Grown with the same stroke paint uses. Example: a 10 pixel BasicStroke reaches at least
		// 5 pixels past the shape on each side.
		if (drawsOutline())
			return outlineStroke().createStrokedShape(shape).getBounds();
		return shape.getBounds();
	}

	private boolean drawsOutline() {
		// A shape filled with the color alone gets no outline.
		return !fill || paint != null;
	}

	private Stroke outlineStroke() {
		return stroke != null ? stroke : new BasicStroke(1);
	}

	@Override
	public void paint(Graphics2D g2d) {
		if (fill) {
			g2d.setPaint(paint != null ? paint : color);
			g2d.fill(shape);
		}
		// With no color the outline is skipped, though getPlacement still counts the stroke.
		if (drawsOutline() && color != null) {
			g2d.setColor(color);
			g2d.setStroke(outlineStroke());
			g2d.draw(shape);
		}
	}
}
