/*
 * Uniform access to one path segment: its kind, its endpoints and up to two control points.
 */
package onyx.core.cutfile;

import java.awt.Point;

public interface IPathSegment {
	
	public enum Type {
		MOVE_TO		// 0
		,LINE_TO	// 1
		,QUAD_TO	// 2
		,CUBIC_TO	// 3
		,CLOSE		// 4
	}
	
	public Type getSegmentType();
	public Point getStartPoint();
	public Point getEndPoint();
	public Point getFirstControlPoint();
	public Point getSecondControlPoint();
	
}
