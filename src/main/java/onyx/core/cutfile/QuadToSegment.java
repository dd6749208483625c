package onyx.core.cutfile;

import java.awt.Point;

/**
 * Quadratic segment with one control point; the points are kept as int coordinates.
 */
public class QuadToSegment implements IPathSegment {

	private Point startPoint;
	private Point controlPoint;
	private Point endPoint;
	
	
	/**
	 * Constructor using points for the start point, control point
	 * and end point. The points are copied.
	 * @param startPoint
	 * @param controlPoint
	 * @param endPoint
	 */
	public QuadToSegment(Point startPoint, Point controlPoint, Point endPoint) {
		// Copies are stored so later changes to the caller's Points do not move this segment; null
		// arguments throw.
		this.startPoint = new Point(startPoint);
		this.controlPoint = new Point(controlPoint);
		this.endPoint = new Point(endPoint);
	}
	
	/**
	 * Constructor using int values for x,y pairs representing
	 * start point, control point and end point.
	 * @param p1x
	 * @param p1y
	 * @param p2x
	 * @param p2y
	 * @param p3x
	 * @param p3y
	 */
	public QuadToSegment(int p1x, int p1y, int p2x, int p2y, int p3x, int p3y) {
		this.startPoint = new Point(p1x, p1y);
		this.controlPoint = new Point(p2x, p2y);
		this.endPoint = new Point(p3x, p3y);
	}

	@Override
	public IPathSegment.Type getSegmentType() {
		return IPathSegment.Type.QUAD_TO;
	}
	
	/**
	 * Returns the stored Point itself, so changing it changes this segment.
	 */
	@Override
	public Point getFirstControlPoint() {
		return controlPoint;
	}

	/**
	 * A quadratic curve has only one control point, so this is always null.
	 */
	@Override
	public Point getSecondControlPoint() {
		return null;
	}

	@Override
	public Point getStartPoint() {
		return startPoint;
	}

	@Override
	public Point getEndPoint() {
		return this.endPoint;
	}

}
