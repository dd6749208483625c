package onyx.core.cutfile;

import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Cut path segment for a move-to
 *
 */
public class MoveToSegment extends Line2D.Double implements IPathSegment {
	
	/**
	 * Constructor defining point1 and point2 of <code>Double</code>
	 * double-precision coordinates
	 * @param point1 -- Point defining first line end
	 * @param point2 -- Point defining second line end
	 */
	public MoveToSegment(Point2D point1, Point2D point2) {
		// A move-to is kept as a line from the previous position to the new one; only its type
		// tells it apart from LineToSegment.
		super(point1, point2);
	}
	
	/**
	 * Constructors defining x,y pair for first and second line ends.
	 * Coordinates are described as <code>Double</code> values.
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public MoveToSegment(int x1, int y1, int x2, int y2) {
		super(x1, y1, x2, y2);
	}

	@Override
	public IPathSegment.Type getSegmentType() {
		return IPathSegment.Type.MOVE_TO;
	}


	/**
	 * Casting to int truncates toward zero, so an end at 2.7 reports 2 and one at -2.7 reports -2.
	 */
	@Override
	public Point getStartPoint() {
		return new Point((int)super.getP1().getX(), (int)super.getP1().getY());
	}


	@Override
	public Point getEndPoint() {
		return new Point((int)super.getP2().getX(), (int)super.getP2().getY());
	}


	/**
	 * A move-to has no control points, so both control getters return null.
	 */
	@Override
	public Point getFirstControlPoint() {
		return null;
	}


	@Override
	public Point getSecondControlPoint() {
		return null;
	}

}
