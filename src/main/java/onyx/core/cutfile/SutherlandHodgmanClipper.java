package onyx.core.cutfile;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import onyx.framework.utils.LineUtils;

/**
 * Class to crop a <code>Shape</code> to the printable area (cutting area). <code>Shape</code> may specify a
 * <code>Rectangle</code> or some other non-symmetrical closed <code>Shape</code>.  Uses the <i>Sutherland - Hodgman</i>
 * algorithm to ensure the <code>Shape</code> does not go beyond the printable (cutting area).  
 *
 */
public class SutherlandHodgmanClipper {
	
	/**
	 * Define enumeration for the printable area (cutting area)'s <code>Edge</code>.
	 *
	 */
	enum Edge {TOP, RIGHT, BOTTOM, LEFT};
	
	/**
	 * Flatness used when flattening curves of the <code>Shape</code> into line segments.
	 * Value of this constant is {@value}.
	 */
	private static final double FLATNESS = 0.1;

	/**
	 * Crop a specified <code>Shape</code> using a specified <code>Rectangle</code> to geometrically define
	 * the printable area. The <i> Sutherland-Hodgman</i> algorithm for clipping polygons performs culling
	 * using <code>boolean</code> flags.  Four sequential calls using the <code>Shape</code> resultant from the
	 * previous are used to clip overlapping of the specified <code>Shape</code> to the top, right, left, then bottom
	 * of the specified <code>Rectangle</code>.
	 * 
	 * @param shape1 an arbitrary <code>Shape</code> to be clipped.
	 * @param shape2 a <code>Rectangle</code> defining the printable (cutting) area.
	 * @return Shape a clipped representation of <code>shape1</code>.
	 */
	 public static Shape cropShape(Shape shape1, Rectangle shape2) {
		 // Each pass clips the result of the pass before it, so the shape ends up inside all four edges.
		 Shape topClippedShape = clampToEdge(shape1, shape2, Edge.TOP); 
		 Shape rightClippedShape = clampToEdge(topClippedShape, shape2, Edge.RIGHT);
		 Shape leftClippedShape = clampToEdge(rightClippedShape, shape2, Edge.LEFT );
		 Shape bottomClippedShape = clampToEdge(leftClippedShape, shape2, Edge.BOTTOM);
		 return bottomClippedShape;
	 }
	 
	 /**
	  * Internal method employing the <i>Sutherland-Hodgman</i> algorithm to produce the clipped
	  * <code>Shape</code> to the edge (top, left, right or bottom) specified.
	  * 
	  * @param shape1 the <code>Shape</code> to be clipped.
	  * @param shape2 the <code>Rectangle</code> defining the printable area (cutting area).
	  * @param clippingEdge one of TOP, LEFT, RIGHT, BOTTOM
	  * @return Shape
	  */
	private static Shape clampToEdge(Shape shape1, Rectangle shape2, Edge clippingEdge) {
		
		// Curves are flattened into points, and a shape with fewer than two points becomes an
		// empty list, so the result is an empty path.
		ArrayList<Point2D> sourceShapePointList = convertShapeToArray(shape1);
		ArrayList<Point2D> clippedPointList = new ArrayList<Point2D>();
		
		// Determine the edge position of the first point.
		if (sourceShapePointList.size() > 0 && isInside(sourceShapePointList.get(0), shape2, clippingEdge))
			clippedPointList.add(sourceShapePointList.get(0));
		
		// Goes over consecutive pairs, so n points give n-1 edges; a closed outline ends with its
		// first point again, which closes the last edge.
		for(int counter=0; counter<sourceShapePointList.size() - 1; counter++) {
			Point2D currentPointOfShape1 = sourceShapePointList.get(counter);
			Point2D nextPointOfShape1 = sourceShapePointList.get(counter+1);
			// A null entry separates subpaths; no edge is formed across it.
			if (nextPointOfShape1 == null) {
				clippedPointList.add(null);
				continue;
			}
			if (currentPointOfShape1 == null) {
				if (isInside(nextPointOfShape1, shape2, clippingEdge))
					clippedPointList.add(nextPointOfShape1);
				continue;
			}
			boolean firstPointInside = isInside(currentPointOfShape1, shape2, clippingEdge);
			boolean secondPointInside = isInside(nextPointOfShape1, shape2, clippingEdge);
			
			// Sutherland-Hodgman algorithm
			
			// Both points inside
			if (firstPointInside && secondPointInside) {
				clippedPointList.add(nextPointOfShape1);
			}
			// First point inside, second point outside
			else if (firstPointInside && !secondPointInside) {
				Point2D intersectionPoint = findIntersection(currentPointOfShape1, nextPointOfShape1, shape2, clippingEdge);
				if (intersectionPoint != null)
					clippedPointList.add(intersectionPoint);
			}
			// First point outside, second point inside
			else if ((!firstPointInside) && secondPointInside) {
				Point2D intersectionPoint = findIntersection(currentPointOfShape1, nextPointOfShape1, shape2, clippingEdge);
				if (intersectionPoint != null)
					clippedPointList.add(intersectionPoint);
				clippedPointList.add(nextPointOfShape1);
			}
		}
		return convertArrayToShape(clippedPointList);
	}

	/**
	 * Determine if specified <code>Point</code>, (<code>Point2D</code>) is in the visibility region bounded by the
	 * <code>Rectangle</code> shape2, (the printable area) and the <code>Edge</code> (top, bottom, right or left) specified.
	 * 
	 * @param p the <code>Point</code>, (<code>Point2D</code>), to check for visibility.
	 * @param shape2 the printable area (recognized as a <code>Rectangle</code>)
	 * @param clippingEdge one of TOP, LEFT, BOTTOM or RIGHT.
	 * @return boolean
	 */
	private static boolean isInside(Point2D p, Rectangle shape2, Edge clippingEdge) {
		// A null point or area counts as outside.
		if ((p == null) || (shape2 == null))
			return false;
		switch(clippingEdge) {
		// TOP and LEFT keep points on the edge (>=), while RIGHT and BOTTOM exclude it (<). With
		// x=0 and width=100, x=100 is outside the right edge.
		case TOP:
			return (p.getY() >= shape2.y);
		case RIGHT:
			return (p.getX() < shape2.x + shape2.width);
		case BOTTOM:
			return (p.getY() < shape2.y + shape2.height);
		case LEFT:
			return (p.getX() >= shape2.x);
		}
		return true;
	}

	/**
	 * Determine the intersection between a line segment defined by p1 to p2 and the edge of the 
	 * <code>Rectangle</code> bounded by <code>printableArea</code>.  
	 * 
	 * @param p1 The first <code>Point</code>, (<code>Point2D</code>), of the line segment.
	 * @param p2 The second <code>Point</code>, (<code>Point2D</code>), of the line segment.
	 * @param printableArea The printable (cutting) area defined by a <code>Rectangle</code>.
	 * @param clippingEdge The edge (TOP, LEFT, RIGHT or BOTTOM) being clipped.
	 * @return <code>Point2D</code> representing the intersection point of the line and the edge of the printable space.
	 */
	private static Point2D findIntersection(Point2D p1, Point2D p2, Rectangle printableArea, Edge clippingEdge) {
		// Builds the corners of the area so each edge can be passed as a line segment.
		Point2D.Double rectLeftTop = new Point2D.Double(printableArea.x, printableArea.y);
		Point2D.Double rectRightTop = new Point2D.Double(printableArea.x + printableArea.width, printableArea.y);
		Point2D.Double rectLeftBottom = new Point2D.Double(printableArea.x, printableArea.y + printableArea.height);
		Point2D.Double rectRightBottom = new Point2D.Double(printableArea.x + printableArea.width, printableArea.y + printableArea.height);
		Point2D intersectionPoint = null;

		switch(clippingEdge) {
			case TOP:
				intersectionPoint = LineUtils.findLineIntersectionPoint(p1,p2,rectLeftTop,rectRightTop);
				// The coordinate on the clip edge is set to the exact edge value, so rounding in
				// the intersection cannot leave the point just outside.
				intersectionPoint.setLocation(intersectionPoint.getX(), printableArea.y);
				return intersectionPoint;
			case RIGHT:
				intersectionPoint = LineUtils.findLineIntersectionPoint(p1,p2,rectRightTop,rectRightBottom);
				intersectionPoint.setLocation(printableArea.x + printableArea.width,intersectionPoint.getY());
				return intersectionPoint;
			case BOTTOM:
				intersectionPoint = LineUtils.findLineIntersectionPoint(p1,p2,rectLeftBottom,rectRightBottom);
				intersectionPoint.setLocation(intersectionPoint.getX(),printableArea.y + printableArea.height);
				return intersectionPoint;
			case LEFT:
				intersectionPoint = LineUtils.findLineIntersectionPoint(p1,p2,rectLeftTop,rectLeftBottom);
				intersectionPoint.setLocation(printableArea.x,intersectionPoint.getY());
				return intersectionPoint;
		}
		return null;
	}

	/**
	 * Convert the specified <code>Shape</code> into an <code>ArrayList</code> of <code>Point2D</code>. 
	 * @param shape Any <code>Shape</code> requiring conversion into an <code>ArrayList</code>.
	 * @return <code>ArrayList</code> of <code>Point2D</code>.
	 */
	private static ArrayList<Point2D> convertShapeToArray(Shape shape) {
		ArrayList<Point2D> array = new ArrayList<Point2D>();
		double[] coordinates = new double[6];
		int subpathStart = 0;
		// The identity transform leaves coordinates as they are; the flatness value turns curves
		// into line segments, so only MOVETO, LINETO and CLOSE occur.
		PathIterator pathIterator = shape.getPathIterator(new AffineTransform(), FLATNESS);
		while (!pathIterator.isDone()) 	
		{
			int type = pathIterator.currentSegment(coordinates);
			switch(type) {
			  case PathIterator.SEG_MOVETO:
					// Coordinates are truncated to int, so the clipped result snaps to whole
					// units. A null entry separates subpaths.
					if (array.size() > 0)
						array.add(null);
					subpathStart = array.size();
					array.add(new Point2D.Double((int) coordinates[0],(int) coordinates[1]));
					break;
			  case PathIterator.SEG_LINETO:
					array.add(new Point((int) coordinates[0],(int) coordinates[1]));
					break;
			  // Close repeats the first point of the subpath, so the pair loop also handles the closing edge.
			  case PathIterator.SEG_CLOSE:
				if (array.size() > subpathStart)
					array.add(array.get(subpathStart));
			}  // end switch(type)
			
			pathIterator.next();
		} // end while

		if (array.size() > 1)
			return array;
		
		return new ArrayList<Point2D>();
	}
	
	/**
	 * Convert an <code>ArrayList</code> to a <code>Shape</code>
	 * @param a <code>ArrayList</code> to be converted to a <code>Shape</code>.
	 * @return <code>Shape</code>
	 */
	private static Shape convertArrayToShape(ArrayList<Point2D> a) {
		GeneralPath sp = new GeneralPath();
		boolean start = true;
		// The first point of each subpath starts it and every other point is joined with a line; the path is
		// not closed explicitly, so the repeated first point closes the outline.
		for(Point2D p : a) {
			if (p == null) {
				start = true;
				continue;
			}
			if (start) {
				sp.moveTo(new Float(p.getX()), new Float(p.getY()));
				start = false;
			}
			else
				sp.lineTo(new Float(p.getX()), new Float(p.getY()));
		}
		return sp;
	}
}
