package onyx.framework.media.jai.annotations;

import java.awt.Rectangle;

/**
 * An annotation drawn with Java2D inside a placement rectangle that the subclass may adjust.
 */
public abstract class G2dAnnotation extends Annotation {

	private Rectangle placement;

	public G2dAnnotation(Rectangle placement) {
		// No hints of its own, so render leaves the graphics' hints unchanged.
		super(null);
		this.placement = placement;
	}

	@Override
	public Rectangle getPlacement() {
		return placement;
	}

	/**
	 * getPlacement hands out this same object, not a copy.
	 */
	protected void setPlacement(Rectangle placement) {
		this.placement = placement;
	}
}
