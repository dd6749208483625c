package onyx.core.cutfile;

import java.awt.BasicStroke;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

/**
 * A CutPath is a path to be followed. A path may be open or closed.
 * 
 */
public class CutPath implements Serializable {

	/** The stroke used to create the stroked version of the transformed shape */
	private static BasicStroke stroke = new BasicStroke(6.0f,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	/** The shape of the path to cut. */
	private Shape shape;
	/** Transformed version of the shape. */
	private Shape transformedShape;
	/** The user space stroke expanded version of the transformed shape */
	private Shape strokedShape;
	/** When true the path will be highlighted. */
	private boolean selected;
	/**
	 * Determines if the path is visible.
	 */
	private boolean visible = true;

	/**
	 * Flatness used when the shape is flattened into line segments. Greater
	 * values create larger deviations from the shape but less segments are
	 * required to approximate the shape.
	 */
	private static final double FLATNESS = 1.5;

	/**
	 * Creates a new cut path with the specified shape.
	 * 
	 * @param shape
	 *            shape of the path to cut.
	 */
	private CutPath(Shape shape) {
		// The constructor is private, so only createPath builds paths, and there a multi-subpath
		// shape is first reduced to its largest subpath.
		this.shape = shape;
		this.visible = true;
	}

	/**
	 * Sets the selection status of the path.
	 * 
	 * @param selected
	 *            selection status of the shape.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Determines if the path is selected (the selection status of the path).
	 * 
	 * @return true if the path is selected. False if not selected.
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * Determines if the path is visible. Not visible paths can not be selected
	 * nor moused over and should not be drawn. They should be considered
	 * inactive.
	 * 
	 * @return true if the path is visible and enabled. False otherwise.
	 */
	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Sets whether the path is visible. Not visible paths can not be selected
	 * nor moused over and should not be drawn. They should be considered
	 * inactive.
	 * 
	 * @param visible
	 *            true if the path is visible and enabled. False otherwise.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

    /** 
     * Sets the shape of the segment, the unmodified shape.
     * @param shape the unmodified shape.
     */
    public void setShape(Shape shape) {
        this.shape = shape;
    }
	
	/**
	 * Set the transformed shape.
	 * 
	 * @param shape
	 *            the shape to assign as the transformedShape of the segment.
	 */
	public void setTransformedShape(Shape shape) {
		this.transformedShape = shape;
	}

	/**
	 * Get the transformed Shape, if present, or null.
	 * 
	 * @return the transformedShape of the segment or null.
	 */
	public Shape getTransformedShape() {
		return transformedShape;
	}

	/**
	 * The user space stroke expanded version of the transformed shape.
	 * 
	 * @param strokedShape
	 *            user space stroke expanded version of the transformed shape.
	 */
	public void setStrokedShape(Shape strokedShape) {
		this.strokedShape = strokedShape;
	}

	/**
	 * The user space stroke expanded version of the transformed shape. If this
	 * value is not set then it is created by stroking the transformed shape.
	 * 
	 * @return strokedShape user space stroke expanded version of the transformed
	 *         shape.
	 */
	public Shape getStrokedShape() {
		if (strokedShape == null)
			strokedShape = stroke.createStrokedShape(transformedShape);
		return strokedShape;
	}

	/**
	 * Return the segments that make up the CutPath. The collection will be a
	 * collection of IPathSegment objects. These will be of type: {MoveTo:
	 * MoveToSegment, LineTo: LineToSegment, CubicTo: CubicToSegment}
	 * <p>
	 * Each path is closed (CLOSE is translated into a LineToSegment).
	 * 
	 * @return a collection of IPathSegment objects.
	 */
	public Collection<IPathSegment> getPathSegments() {
		return getPathSegments(false);
	}

	/**
	 * Return the segments that make up the CutPath. The collection will be a
	 * collection of IPathSegment objects. These will be of type: {MoveTo:
	 * MoveToSegment, LineTo: LineToSegment}
	 * <p>
	 * Flattening will approximate this shape (or approximates a cubic curve)
	 * with a certain amount of flatness.
	 * <p>
	 * Each path is closed (CLOSE is translated into a LineToSegment).
	 * 
	 * @return a collection of IPathSegment objects.
	 */
	public Collection<IPathSegment> getPathSegmentsFlattened() {
		return getPathSegments(true);
	}

	/**
	 * Generates the path segments for the CutPath. If flatten is true then
	 * {@link Shape#getPathIterator(AffineTransform, double)} is used to
	 * approximate the CutPath shape with lines only.
	 * 
	 * @return a collection of IPathSegment objects.
	 */
	private Collection<IPathSegment> getPathSegments(boolean flatten) {
		// The list of resulting path segments
		LinkedList<IPathSegment> pathSegments = new LinkedList<IPathSegment>();
		// The path iterator for the shape
		PathIterator pathIterator;
		// Only the flattening overload takes a flatness, and it needs a non-null transform, so an
		// identity transform is passed.
		if (flatten)
			pathIterator = this.shape.getPathIterator(new AffineTransform(),
					FLATNESS);
		else
			// no transform needed for the unflattened shape
			pathIterator = this.shape.getPathIterator(null);
		// the coordinates for each segment of the path
		double coords[] = new double[6];
		// Stored MoveToSegment, to close the polygon
		MoveToSegment moveTo = null;
		// The current end point of the segments
		Point endPoint = null;
		while (pathIterator.isDone() == false) {
			// All coordinates below are truncated to int, so sub-pixel detail is lost. For
			// example, 2.9 becomes 2 and -0.5 becomes 0.
			int segmentType = pathIterator.currentSegment(coords);
			// see api for SEG_QUADTO
			assert (segmentType == PathIterator.SEG_MOVETO
					|| segmentType == PathIterator.SEG_LINETO
					|| segmentType == PathIterator.SEG_CUBICTO || segmentType == PathIterator.SEG_CLOSE);
			switch (segmentType) {
			case PathIterator.SEG_CLOSE:
				// close the sub path with a line back to its start
				if (moveTo != null) {
					if (endPoint != null)
						pathSegments.add(new LineToSegment(endPoint,
								moveTo.getEndPoint()));
					else
						pathSegments.add(new LineToSegment(new Point(0, 0),
								moveTo.getEndPoint()));
					// set the new end point
					endPoint = moveTo.getEndPoint();
					moveTo = null;
				}
				break;
			case PathIterator.SEG_CUBICTO:
				// line that contains the control points
				Point controlPoint1 = new Point((int) coords[0],
						(int) coords[1]);
				Point controlPoint2 = new Point((int) coords[2],
						(int) coords[3]);
				Point segmentEndPoint = new Point((int) coords[4],
						(int) coords[5]);
				// A segment with no earlier end point is taken to start at the origin (0,0).
				if (endPoint != null)
					pathSegments.add(new CubicToSegment(endPoint,
							controlPoint1, controlPoint2, segmentEndPoint));
				else
					pathSegments.add(new CubicToSegment(new Point(0, 0),
							controlPoint1, controlPoint2, segmentEndPoint));
				endPoint = new Point(segmentEndPoint);
				break;
			case PathIterator.SEG_LINETO:
				if (endPoint != null) {
					pathSegments.add(new LineToSegment(endPoint.x, endPoint.y,
							(int) coords[0], (int) coords[1]));
				} else {
					pathSegments.add(new LineToSegment(new Point(0, 0),
							new Point((int) coords[0], (int) coords[1])));
				}
				// update the end point
				endPoint = new Point((int) coords[0], (int) coords[1]);
				break;
			case PathIterator.SEG_MOVETO:
				// Each move-to starts from the previous end point, so the travel move between
				// subpaths is recorded.
				if (endPoint != null) {
					// move from the last endpoint of the previous sequence
					moveTo = new MoveToSegment(endPoint.x, endPoint.y,
							(int) coords[0], (int) coords[1]);
				} else {
					// there was no endPoint, so we move from the origin
					moveTo = new MoveToSegment(new Point(0, 0), new Point(
							(int) coords[0], (int) coords[1]));
				}
				pathSegments.add(moveTo);
				// update the endpoint TO a known point
				endPoint = new Point((int) coords[0], (int) coords[1]);
				break;
			default:
				// other segment types are ignored
			}
			pathIterator.next();
		}
		return pathSegments;
	}

	/**
	 * Returns the points that make up the path. If the path is closed then the
	 * first and last point will be the same. The path will be flattened. This
	 * can be determined by calling isClosed().
	 * 
	 * @return the points that define the flattened path, or an empty
	 *         collection if there are less than two points.
	 */
	public Collection<Point> getPoints() {
		// the points we will return
		LinkedList<Point> points = new LinkedList<Point>();
		// the coordinates we get from calling the shape
		double coords[] = new double[6];
		// we use the flattened pathiterator!
		PathIterator pathIterator = this.shape.getPathIterator(
				new AffineTransform(), FLATNESS);
		// Returns an empty list for an empty shape, and for any shape with fewer than two points.
		if (pathIterator.isDone() == false) {
			// we need the starting moveTo
			int segmentType = pathIterator.currentSegment(coords);
			// With assertions disabled, a first segment that is not a move-to is still read as the
			// first point.
			assert (segmentType == PathIterator.SEG_MOVETO);
			// the first point is the beginning of a closed shape.
			points.add(new Point((int) coords[0], (int) coords[1]));
			pathIterator.next();
		}
		while (pathIterator.isDone() == false) {
			int segmentType = pathIterator.currentSegment(coords);
			// a valid shape only has SEG_LINETO and SEG_CLOSE after
			// a SEG_MOVETO.
			assert (segmentType == PathIterator.SEG_LINETO || segmentType == PathIterator.SEG_CLOSE);
			switch (segmentType) {
			case PathIterator.SEG_CLOSE:
				// Closing repeats the first point, which is what lets isClosed compare the first
				// and last points.
				points.add(points.getFirst());
				break;
			case PathIterator.SEG_LINETO:
				points.add(new Point((int) coords[0], (int) coords[1]));
				break;
			default:
				// stop at any other segment type
				if (points.size() > 1)
					return points;
				else
					return new LinkedList<Point>();
			}
			pathIterator.next();
		}
		// at a minimum we need 2 points to form a block
		if (points.size() > 1)
			return points;
		else
			return new LinkedList<Point>();
	}

	/**
	 * Crops the cutpath to the box specified. Paths with more than two points
	 * that are not contained in the box are intersected with the box. The new
	 * cropped path has its origin set at the origin of the box specified, so a
	 * path that existed at x,y==250,240 would, if cropped to the box at
	 * x,y=200,200 be at x,y==50,40.
	 * <p>
	 * Crop information is passed down, but not up. A crop operation should not
	 * alter the selected state of the objects.
	 * 
	 * @param box
	 *            the bounding box to clip all the paths to.
	 * @return a new CutPath object cropped to the box, or null if nothing is
	 *         left of the path.
	 */
	public CutPath cropToBox(Rectangle box) {
		// create the crop rectangle path
		GeneralPath cropRect = new GeneralPath();
		// The rectangle is built as a path because Area needs a Shape. Its final line goes back to
		// the start, so the region is closed.
		cropRect.moveTo(box.x, box.y);
		cropRect.lineTo(box.x + box.width, box.y);
		cropRect.lineTo(box.x + box.width, box.y + box.height);
		cropRect.lineTo(box.x, box.y + box.height);
		cropRect.lineTo(box.x, box.y);
		// we need to perform an area intersection or return null
		Area cropped = null;
		// we need at least three points to make an enclosed area
		if (getPoints().size() > 2) {
			// if this object is not enclosed in this box
			if (box.contains(shape.getBounds2D()) == false) {
				// crop by intersecting with the this shape
				cropped = new Area(this.shape);
				cropped.intersect(new Area(cropRect));
			}
		}
		
        // shift the cropped object to remove the crop box position
		Shape cropTranslatedPath;
        if (cropped != null) {
        	// if we cropped the path away... 
        	if (cropped.isEmpty())
        		// return null
        		return null;
        	// the cropped path
        	cropTranslatedPath = cropped;
        } else {
        	// the path was not cropped, but it may be outside of the box,
			// or we just have nothing to crop
        	cropTranslatedPath = this.shape;
		}
        // the path should not be null
        if (cropTranslatedPath != null) {
			// translate the cropped object by the negative of the box
			// position to put the shape at the origin of the box
			return createPath(AffineTransform.getTranslateInstance(-box.x,
					-box.y).createTransformedShape(cropTranslatedPath));
		} else {
			// something went wrong (no cropped path should be null)
			return null;
		}
	}

	/**
	 * Calculate the bounding box of this CutPath. We use the shape's getBounds
	 * method. CutLayer uses this to calculate the layer bounds.
	 * 
	 * @return the bounding box of the path.
	 */
	public Rectangle calculateBoundingBox() {
		return shape.getBounds();
	}

    /**
     * Creates a copy of the shape used for the CutPath without the selection
     * coloring and other drawn effects. The copy returned is a GeneralPath.
     * 
     * @return copy of the shape of the CutPath.
     */
    public Shape createShape() {
        // A new GeneralPath is returned, so changing it does not touch this path's shape.
        return new GeneralPath(this.shape);
    }
    
	/**
	 * Translates the cut path by x and y in the positive direction. The new shape
	 * has the same orientation as the original.
	 * 
	 * @param x
	 *            distance to move by.
	 * @param y
	 *            distance to move by.
	 * @return a new translated CutPath.
	 */
	public CutPath translate(int x, int y) {
	    // create a new shape for the translated object
		GeneralPath translatedCutPath = new GeneralPath(this.shape);
		// translate the points in the cut
        AffineTransform translate = AffineTransform.getTranslateInstance(x, y);
        // createPath is applied afterwards, so only the largest subpath is kept, and the result is
        // visible and unselected.
        translatedCutPath.transform(translate);
        // create a new CutPath from the new Shape
        return createPath(translatedCutPath);
	}

	/**
	 * Determines if the shape is closed. True if the path is continuous to and
	 * from the starting point.
	 * 
	 * @return true if the shape's boundary is closed, false otherwise.
	 */
	public boolean isClosed() {
		// Uses the flattened points of the first subpath only.
		LinkedList<Point> pathPoints = new LinkedList<Point>(getPoints());
		// not closed if no points in it
		if (pathPoints.isEmpty())
			return false;
		// if the first point is the same as the last point,
		// it is a path that returns to the position for closure
		if (pathPoints.getFirst().equals(pathPoints.getLast()))
			return true;
		else
			return false;
	}

	/**
	 * Creates a CutPath object for the shape.
	 * 
	 * @param shape
	 *            the shape to hold in our CutPath
	 * @return returns new CutPath or null if shape is null.
	 */
	public static CutPath createPath(Shape shape) {
		// A null shape gives null rather than an exception; this is the only case where null is
		// returned.
		if (shape == null)
			return null;
		// we keep only the largest sub path if it has more than one
		PathIterator pathIterator;
		pathIterator = shape.getPathIterator(null);
		// is this the first start point?
		boolean firstMove = true;
		// destination for points from path iterator
		double[] pathCoordinates = new double[6];
		while (pathIterator.isDone() == false) {
			// we are only interested in some path types
			// see the constants for info on SEG_QUADTO
			int type = pathIterator.currentSegment(pathCoordinates);
			assert (type == PathIterator.SEG_MOVETO
					|| type == PathIterator.SEG_LINETO
					|| type == PathIterator.SEG_CUBICTO || type == PathIterator.SEG_CLOSE);
			// findLargestShape is rerun on each later move-to, but that is harmless because its
			// result has a single subpath.
			if (type == PathIterator.SEG_MOVETO)
				if (firstMove)
					firstMove = false;
				else
					// more than one sub path, keep the largest one
					shape = findLargestShape(shape);
			pathIterator.next();
		}
		return new CutPath(shape);
	}

	/**
	 * Finds the largest sub path in the Shape, measured by its number of
	 * points. Every move starts a new sub path to measure.
	 * 
	 * @param unknown
	 *            the shape with potentially multiple shapes contained within.
	 * @return the largest sub path of the unknown shape as a closed polygon.
	 */
	private static Shape findLargestShape(Shape unknown) {
		// the new shape to return
		GeneralPath largestShape = new GeneralPath();
		PathIterator pathIterator;
		pathIterator = unknown.getPathIterator(null);
		// destination for points from path iterator
		float[] pathCoordinates = new float[6];
        // the sub paths found while iterating below; each move-to starts
        // a new one
        LinkedList<LinkedList<Point>> polygons = new LinkedList<LinkedList<Point>>();
        // the current polygon we append point to
        LinkedList<Point> polygon = null;
		// grab the moveto point so we can iterate over it below
		pathIterator.currentSegment(pathCoordinates);
		// run through the points of the shape adding the points to poly
		while (pathIterator.isDone() == false) {
			// grab the segment shape
			int type = pathIterator.currentSegment(pathCoordinates);
			// A subpath ended by SEG_CLOSE is added at its close and again at the next move-to, so
			// the list can hold duplicates. This does not change which one is largest.
			if (type == PathIterator.SEG_MOVETO) {
				if (polygon != null)
					polygons.add(polygon);
				// start a new polygon
				polygon = new LinkedList<Point>();
				// add the first point of the path
				polygon.add(new Point((int) pathCoordinates[0],
						(int) pathCoordinates[1]));
			} else if (type == PathIterator.SEG_LINETO) {
				// lazy generation of polygon!
				if (polygon == null)
					polygon = new LinkedList<Point>();
				polygon.add(new Point((int) pathCoordinates[0],
						(int) pathCoordinates[1]));
			} else if (type == PathIterator.SEG_CUBICTO) {
				// add a lazy generation of a polygon!
				if (polygon == null)
					polygon = new LinkedList<Point>();
				// Only a cubic's end point is kept, so curves become straight edges here.
				polygon.add(new Point((int)pathCoordinates[4], (int)pathCoordinates[5]));
			} else if (type == PathIterator.SEG_CLOSE) {
				polygons.add(polygon);
			}
			pathIterator.next();
		}
		// the last sub path has no following move-to, so add it here
		if (polygon != null)
			polygons.add(polygon);
		// we need to find the largest polygon
		LinkedList<Point> largestPolygon = polygons.getFirst();
		for (LinkedList<Point> otherPoly : polygons)
			if (largestPolygon.size() < otherPoly.size())
				largestPolygon = otherPoly;
        // build a closed polygon from the points of the largest sub path
        // anchor point for the path
        Point anchor = largestPolygon.removeFirst();
        // start a polygon for this path
        largestShape.moveTo(anchor.x, anchor.y);
        // all the other points
        for (Point point : largestPolygon)
            largestShape.lineTo(point.x, point.y);
        // Always closed, even if the chosen subpath was open.
        largestShape.closePath();
        return largestShape;
	}

	/**
	 * Create a Polygon shape as a CutPath from a list of points. If it has
	 * only one point or is given an empty list, null is returned. The points
	 * are removed from the list.
	 * <p>
	 * If the first point and last point in the list are the same a closed
	 * polygon is generated. If they are not the same an open path through
	 * all the points is generated.
	 * 
	 * @param points
	 *            the list of points in the polygon.
	 * @return a new CutPath with a polygon for its shape.
	 */
	public static CutPath createPath(LinkedList<Point> points) {
		// This empties the caller's list: every point is removed.
		if (points.size() < 2)
			return null;
		// from our points create a shape to use to create our path
		GeneralPath shape = new GeneralPath();
		// start at the 0'th point in the polygon
		Point startPoint = points.removeFirst();
		shape.moveTo(startPoint.x, startPoint.y);
		Point endPoint = null;
		// Stops with one point left, so that the last point can be checked against the start.
		while (points.size() > 1) {
			endPoint = points.removeFirst();
			shape.lineTo(endPoint.x, endPoint.y);
		}
		// the last point in the list
		endPoint = points.removeFirst();
		// For example, [(0,0),(5,0),(5,5),(0,0)] gives two lines and then a close. Without the
		// matching end point, a final line to (0,5) would be added instead.
		if (endPoint.equals(startPoint) == true) {
			// then close the path
			shape.closePath();
		} else {
			// otherwise make a line to it without closing the path
			shape.lineTo(endPoint.x, endPoint.y);
		}
		// after this, the list is empty
		// create a new path from the shape we just create and return it
		return CutPath.createPath(shape);
	}

	/**
	 * For debugging we print the shape to the screen.
	 * 
	 * @param shape
	 *            the Shape shape to print.
	 */
	private static void printShape(Shape shape) {
		System.out.println("--------------------------------");
		PathIterator pathIterator;
		pathIterator = shape.getPathIterator(null);
		double[] pathCoordinates = new double[6];
		while (pathIterator.isDone() == false) {
			int pathPosition = pathIterator.currentSegment(pathCoordinates);
			pathIterator.next();
			switch (pathPosition) {
			case PathIterator.SEG_MOVETO:
				System.out.println("MT " + (int) pathCoordinates[0] + ", "
						+ (int) pathCoordinates[1]);
				break;
			case PathIterator.SEG_LINETO:
				System.out.println("LT " + (int) pathCoordinates[0] + ", "
						+ (int) pathCoordinates[1]);
				break;
			case PathIterator.SEG_CUBICTO:
				System.out.println("CUBIC TO!");
				break;
			case PathIterator.SEG_QUADTO:
				System.out.println("QUAD TO!");
				break;
			case PathIterator.SEG_CLOSE:
				System.out.println("SEG_CLOSE");
				break;
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (selected ? 1231 : 1237);
		// The shape's hashCode is used here, which for a GeneralPath is identity based, while
		// equals compares segments. So equal paths can hash differently.
		result = prime * result + ((shape == null) ? 0 : shape.hashCode());
		result = prime * result + (visible ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CutPath other = (CutPath) obj;
		if (selected != other.selected)
			return false;
		if (visible != other.visible)
			return false;
        // a null shape only equals another null shape
		if (this.shape == null && other.shape != null)
			return false;
		if (this.shape != null && other.shape == null)
			return false;
		if (this.shape == null)
			return true;
		// compare every segment of the paths
		PathIterator pathIterator1 = this.shape.getPathIterator(null);
		PathIterator pathIterator2 = other.shape.getPathIterator(null);
		double[] pathCoordinates1 = new double[6];
		double[] pathCoordinates2 = new double[6];
		while (pathIterator1.isDone() == false 
                && pathIterator2.isDone() == false) {
			int pathPosition1 = pathIterator1.currentSegment(pathCoordinates1);
			int pathPosition2 = pathIterator2.currentSegment(pathCoordinates2);
			// Advancing before the comparison is fine, because the segment data was already
			// copied.
			pathIterator1.next();
			pathIterator2.next();
			if (pathPosition1 != pathPosition2)
				return false;
			// All six slots are compared, and the iterator writes only some of them per segment.
			// The buffers start at zero and keep earlier values, so stale entries can still match.
			if (Arrays.equals(pathCoordinates1, pathCoordinates2) == false)
				return false;
		}
        // if one iteration ends prior to the other they are different
        if (pathIterator1.isDone() == pathIterator2.isDone())
            return true;
        else
            return false;
	}
}
