/*
 * Clips cut-path geometry to an axis-aligned integer rectangle. The `Line2D` crop keeps the part
 * of a line that lies inside the rectangle, or returns null when nothing usable remains.
 * `closeOpenSegments` gathers, for each side of the rectangle, the segment ends lying on that side
 * plus one seeded corner. It orders them clockwise as `IntersectionPoint` records, which read
 * segment ends live from their segment.
 */
package onyx.core.cutfile;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeSet;

import onyx.framework.utils.LineUtils;

public class CutFileCropper 
{

	/**
	 * Returns a new list holding the given segments; `insideShape` is not read. Along the way it
	 * builds the clockwise boundary order as top, right, bottom, then left points.
	 */
	public static Collection<IPathSegment> closeOpenSegments(Shape insideShape,
								Collection<IPathSegment> segments, 
								Rectangle bounds)
	{
		// Copying into a `LinkedList` keeps the caller's collection untouched and fixes one
		// iteration order for all four side scans.
		LinkedList<IPathSegment> segs = new LinkedList<IPathSegment>(segments);
		LinkedList<IntersectionPoint> topPoints = new LinkedList<IntersectionPoint>();
		
		// Add all segment's ends that intersect with the top of the bounds
		topPoints.add(new IntersectionPoint(bounds.x, bounds.y, IntersectionPoint.Type.CORNER));
		// Because of the else-if, a segment with both ends on the top edge contributes only its
		// start. Ends at `x == bounds.x` are skipped so that the seeded top-left corner is the
		// only entry there.
		for(IPathSegment seg : segs)
		{
			if(seg.getStartPoint().y == bounds.y && seg.getStartPoint().x != bounds.x)
				topPoints.add(new IntersectionPoint(seg, IntersectionPoint.Type.START) );
			else if(seg.getEndPoint().y == bounds.y && seg.getEndPoint().x != bounds.x)
				topPoints.add(new IntersectionPoint(seg, IntersectionPoint.Type.END) );
		}
		
		// `Collections.sort` is stable, so entries with equal x keep insertion order, with the
		// corner first.
		Collections.sort(topPoints, new Comparator<IntersectionPoint>(){
			public int compare(IntersectionPoint p1, IntersectionPoint p2) {
				if(p1.getPoint().getX() < p2.getPoint().getX())
					return -1;
				else if(p1.getPoint().getX() == p2.getPoint().getX())
					return 0;
				else
					return 1;
			}
		} );
		
		
		// Right
		LinkedList<IntersectionPoint> rightPoints = new LinkedList<IntersectionPoint>();
		// Each side is seeded with the corner where it begins in clockwise order: top-right for
		// the right side, bottom-right for the bottom, and bottom-left for the left.
		rightPoints.add(new IntersectionPoint(bounds.x + bounds.width, bounds.y, IntersectionPoint.Type.CORNER));
		for(IPathSegment seg : segs)
		{
			// Ends at the top-right corner are excluded here, since the top scan already covers
			// that y.
			if(seg.getStartPoint().x == bounds.x + bounds.width && seg.getStartPoint().y != bounds.y)
				rightPoints.add(new IntersectionPoint(seg, IntersectionPoint.Type.START) );
			else if(seg.getEndPoint().x == bounds.x + bounds.width && seg.getEndPoint().y != bounds.y)
				rightPoints.add(new IntersectionPoint(seg, IntersectionPoint.Type.END) );
		}
		
		Collections.sort(rightPoints, new Comparator<IntersectionPoint>(){
			public int compare(IntersectionPoint p1, IntersectionPoint p2) {
				if(p1.getPoint().getY() < p2.getPoint().getY())
					return -1;
				else if(p1.getPoint().getY() == p2.getPoint().getY())
					return 0;
				else
					return 1;
			}
		} );
		
		// Bottom
		LinkedList<IntersectionPoint> bottomPoints = new LinkedList<IntersectionPoint>();
		// With y growing downward, bottom-right then bottom-left continues the clockwise walk.
		bottomPoints.add(new IntersectionPoint(new Point2D.Double(bounds.x + bounds.width, bounds.y + bounds.height), 
											IntersectionPoint.Type.CORNER));
		for(IPathSegment seg : segs)
		{
			if(seg.getStartPoint().y == bounds.y + bounds.height && seg.getStartPoint().x != bounds.x + bounds.width)
				bottomPoints.add(new IntersectionPoint(seg, IntersectionPoint.Type.START) );
			else if(seg.getEndPoint().y == bounds.y + bounds.height && seg.getEndPoint().x != bounds.x + bounds.width)
				bottomPoints.add(new IntersectionPoint(seg, IntersectionPoint.Type.END) );
		}
		
		// Sorted by descending x, so the bottom side runs from right to left.
		Collections.sort(bottomPoints, new Comparator<IntersectionPoint>(){
			public int compare(IntersectionPoint p1, IntersectionPoint p2) {
				if(p1.getPoint().getX() > p2.getPoint().getX())
					return -1;
				else if(p1.getPoint().getX() == p2.getPoint().getX())
					return 0;
				else
					return 1;
			}
		} );
		
		// Left
		LinkedList<IntersectionPoint> leftPoints = new LinkedList<IntersectionPoint>();
		leftPoints.add(new IntersectionPoint(new Point2D.Double(bounds.x, bounds.y + bounds.height), 
			IntersectionPoint.Type.CORNER));
		for(IPathSegment seg : segs)
		{
			// This excludes ends with `y == bounds.y`, not ends at the seeded bottom-left corner.
			if(seg.getStartPoint().x == bounds.x && seg.getStartPoint().y != bounds.y)
				leftPoints.add(new IntersectionPoint(seg, IntersectionPoint.Type.START) );
			else if(seg.getEndPoint().x == bounds.x && seg.getEndPoint().y != bounds.y)
				leftPoints.add(new IntersectionPoint(seg, IntersectionPoint.Type.END) );
		}
		
		// Sorted by descending y, so the left side runs from bottom back up to the top.
		Collections.sort(leftPoints, new Comparator<IntersectionPoint>(){
			public int compare(IntersectionPoint p1, IntersectionPoint p2) {
				if(p1.getPoint().getY() > p2.getPoint().getY())
					return -1;
				else if(p1.getPoint().getY() == p2.getPoint().getY())
					return 0;
				else
					return 1;
			}
		} );
		
		// Combine the points of all four sides
		LinkedList<IntersectionPoint> path = new LinkedList<IntersectionPoint>();
		// Concatenating in this order gives one clockwise loop starting at the top-left corner.
		path.addAll(topPoints);
		path.addAll(rightPoints);
		path.addAll(bottomPoints);
		path.addAll(leftPoints);
		
		
		// The result is the copy made at entry, with the same segments in the same order.
		return segs;
	}

	public static LineToSegment crop(LineToSegment segment, Rectangle bounds) {
		return null;
	}

	public static MoveToSegment crop(MoveToSegment segment, Rectangle bounds) {
		return null;
	}

	public static QuadToSegment crop(QuadToSegment segment, Rectangle bounds) {
		return segment;
	}

	public static CubicToSegment crop(CubicToSegment segment, Rectangle bounds) {
		return segment;
	}
	
	/**
	 * Returns the same object when both ends are inside, a new line when it has to be shortened,
	 * and null when no inside part is found. Lines whose integer bounding box does not overlap
	 * `bounds` are rejected at once.
	 */
	public static Line2D crop(Line2D segment, Rectangle bounds)
	{
		Point2D topleft, topright, bottomright, bottomleft;
		Rectangle line2DBounds = segment.getBounds();
		
		// Return null if the line is outside of the bounds 
		if(!line2DBounds.intersects(bounds))
			return null;
		
		// Corners are `java.awt.Point` instances, so `equals` and `ptSegDist` compare exact
		// integer coordinates.
		topleft = new Point(bounds.x, bounds.y);
		topright = new Point(bounds.x+bounds.width, bounds.y);
		bottomright = new Point(bounds.x+bounds.width, bounds.y+bounds.height);
		bottomleft = new Point(bounds.x, bounds.y+bounds.height);
		
		Point2D p1 = segment.getP1();
		Point2D p2 = segment.getP2();
		
		// `Rectangle.contains` is half-open. For bounds (0,0,10,10), the point (10,5) is outside,
		// while (0,0) is inside.
		boolean p1InBounds = bounds.contains(p1);
		boolean p2InBounds = bounds.contains(p2);
		
		// Both points are in the bounds, nothing to do
		if(p1InBounds && p2InBounds)
		{
			return segment;
		}
		// One of the points are in the bounds
		else if( (p1InBounds && !p2InBounds)  ||
				 (!p1InBounds && p2InBounds) )
		{
			// An in-bounds end on the top-left corner is not an exit point of the line
			boolean fromTopleft = topleft.equals(p1InBounds ? p1 : p2);
			// Check to see if the line terminates on one of the corners
			if(segment.ptSegDist(topleft) == 0 && !fromTopleft)
			{
				// The first corner lying on the segment, checked in clockwise order, becomes the
				// new outer end. The inside end is kept, and p1-to-p2 direction is preserved.
				if(p1InBounds)
					return new Line2D.Double(p1, topleft);
				else
					return new Line2D.Double(topleft, p2);
			}
			else if(segment.ptSegDist(topright) == 0)
			{
				if(p1InBounds)
					return new Line2D.Double(p1, topright);
				else
					return new Line2D.Double(topright, p2);
			}
			else if(segment.ptSegDist(bottomright) == 0)
			{
				if(p1InBounds)
					return new Line2D.Double(p1, bottomright);
				else
					return new Line2D.Double(bottomright, p2);
			}
			else if(segment.ptSegDist(bottomleft) == 0)
			{
				if(p1InBounds)
					return new Line2D.Double(p1, bottomleft);
				else
					return new Line2D.Double(bottomleft, p2);
			}
			// Drop through
			
			Point intersection = null;
			
			// Top
			if(!fromTopleft && segment.intersectsLine(topleft.getX(), topleft.getY(), topright.getX(), topright.getY()) )
				intersection = LineUtils.findSegIntersectionPoint(
						p1, 
						p2, 
						topleft, 
						topright);
			// Right
			else if(segment.intersectsLine(topright.getX(), topright.getY(), bottomright.getX(), bottomright.getY()) )
				intersection = LineUtils.findSegIntersectionPoint(
						p1, 
						p2, 
						topright, 
						bottomright);
			// Bottom
			else if(segment.intersectsLine(bottomleft.getX(), bottomleft.getY(), bottomright.getX(), bottomright.getY()) )
				intersection = LineUtils.findSegIntersectionPoint(
						p1, 
						p2, 
						bottomleft, 
						bottomright);
			// Left
			else if(!fromTopleft && segment.intersectsLine(topleft.getX(), topleft.getY(), bottomleft.getX(), bottomleft.getY()) )
				intersection = LineUtils.findSegIntersectionPoint(
						p1, 
						p2, 
						topleft, 
						bottomleft);
			
			// Example with bounds (0,0,10,10) and line (5,5)-(15,5): p1 is inside, the right edge
			// is hit at (10,5), and (5,5)-(10,5) is returned.
			if(intersection != null)
			{
				// Return the good section of the line
				if (p1InBounds)
					return new Line2D.Double(p1, intersection);
				else
					return new Line2D.Double(intersection, p2);
			}
			// Reached when no edge test produced a point, for example when
			// `findSegIntersectionPoint` returns null.
			return null;
		}
		else
		{
			// Neither point is in the bounds
			// Get a list of all the points the line interacts with the rect
			TreeSet<Point2D> points = new TreeSet<Point2D>(new Comparator<Point2D>(){
				// Ordering by x, then y, makes equal coordinates one entry, so a corner also found
				// as an edge hit is not counted twice.
				public int compare(Point2D a, Point2D b) {
					int c = Double.compare(a.getX(), b.getX());
					return c != 0 ? c : Double.compare(a.getY(), b.getY());
				}
			} );
			
			// Start with the corners of the rect
			if(segment.ptSegDist(topleft) == 0)
				points.add(topleft);
			// The corner and edge checks are independent ifs, not else-ifs, because a line
			// crossing the box touches two sides.
			if(segment.ptSegDist(topright) == 0)
				points.add(topright);
			if(segment.ptSegDist(bottomright) == 0)
				points.add(bottomright);
			if(segment.ptSegDist(bottomleft) == 0)
				points.add(bottomleft);
			
			Point intersection = null;
			
			// Top
			if(segment.intersectsLine(topleft.getX(), topleft.getY(), topright.getX(), topright.getY()) )
			{
				intersection = LineUtils.findSegIntersectionPoint(
						p1, 
						p2, 
						topleft, 
						topright);
				if(intersection != null)
					points.add(intersection);
			}
			// Right
			if(segment.intersectsLine(topright.getX(), topright.getY(), bottomright.getX(), bottomright.getY()) )
			{
				intersection = LineUtils.findSegIntersectionPoint(
						p1, 
						p2, 
						topright, 
						bottomright);
				if(intersection != null)
					points.add(intersection);
			}
			// Bottom
			if(segment.intersectsLine(bottomleft.getX(), bottomleft.getY(), bottomright.getX(), bottomright.getY()) )
			{
				intersection = LineUtils.findSegIntersectionPoint(
						p1, 
						p2, 
						bottomleft, 
						bottomright);
				if(intersection != null)
					points.add(intersection);
			}
			// Left
			if(segment.intersectsLine(topleft.getX(), topleft.getY(), bottomleft.getX(), bottomleft.getY()) )
			{
				intersection = LineUtils.findSegIntersectionPoint(
						p1, 
						p2, 
						topleft, 
						bottomleft);
				if(intersection != null)
					points.add(intersection);
			}
			
			// Example: the line (-5,5)-(15,5) yields (0,5) from the left edge and (10,5) from the
			// right edge, so size 2.
			if(points.size() == 0)
			{
				// The line never touches the bounds box
				return null;
			}
			else if(points.size() == 1)
			{
				// The line only touches the bounds box at a single point
				return null;
			}
			else if(points.size() == 2)
			{
				// The line goes through the bounds box
				
				// Build a line with the outer most points
				Point2D startPoint = points.first();
				Point2D endPoint = points.last();
				
				// The endpoint nearer p1 becomes the start. In the example, p1 (-5,5) is 5 away
				// from (0,5) and 15 away from (10,5), so (0,5)-(10,5) keeps the original
				// direction.
				if(p1.distance(startPoint) < p1.distance(endPoint))
					return new Line2D.Double(startPoint, endPoint);
				else
					return new Line2D.Double(endPoint, startPoint);
			}
		}
		
		// Assert that if the case is not covered, the test case needs
		// to be re-evaluated
		assert false;
		// With assertions disabled, any unhandled case, such as three or more distinct points,
		// returns the input unchanged.
		return segment;
	}
		
	/**
	 * A point on the rectangle's boundary. It is either a fixed corner, or the start or end of a
	 * path segment.
	 */
	static class IntersectionPoint
	{
		public enum Type{
			CORNER,
			START,
			END
		}
		
		/**
		 * Selects which source `getPoint` uses. A `CORNER` uses the stored point; `START` and
		 * `END` use the segment.
		 */
		private Type type;
		private IPathSegment segment;
		private Point2D point;
		
		/**
		 * The corner constructor leaves `segment` null.
		 */
		public IntersectionPoint(Point2D pt, Type t)
		{
			point = pt;
			type = t;
		}
		
		public IntersectionPoint(double x, double y, Type t)
		{
			this(new Point2D.Double(x, y), t);
		}
		
		/**
		 * Leaves `point` null. The position is read from the segment whenever `getPoint` is
		 * called.
		 */
		public IntersectionPoint(IPathSegment seg, Type t)
		{
			segment = seg;
			type = t;
		}

		public Type getType()
		{
			return type;
		}
		
		/**
		 * For segment ends, the value is fetched on each call, so it follows the segment's current
		 * endpoints.
		 */
		public Point2D getPoint()
		{
			if(type == Type.START)
				return segment.getStartPoint();
			else if(type == Type.END)
				return segment.getEndPoint();
			return point;
		}
		
		/**
		 * Null for corner points.
		 */
		public IPathSegment getPathSegment()
		{
			return segment;
		}
	}
}
