package onyx.framework.media.jai.annotations;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * Something the Annotator operation paints onto its page: it knows the area it covers and paints
 * itself with a Graphics2D in page coordinates.
 */
public abstract class Annotation {

	/**
	 * May be null; render then adds no hints of its own.
	 */
	private RenderingHints hints;

	protected Annotation(RenderingHints hints) {
		this.hints = hints;
	}

	/** The page area this annotation covers. */
	public abstract Rectangle getPlacement();

	/** Paints the annotation; the caller's transform maps page coordinates to the target. */
	public abstract void paint(Graphics2D g2d);

	/** Paints with this annotation's own rendering hints added to the graphics. */
	public void render(Graphics2D g2d) {
		// addRenderingHints changes the given graphics, so these hints stay for later painting
		// unless the caller passes a copy.
		if (hints != null)
			g2d.addRenderingHints(hints);
		paint(g2d);
	}
}
