package onyx.framework.utils;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Intersections of lines and line segments.
 */
public class LineUtils {

    /**
     * The point where the infinite lines through a-b and c-d cross.
     *
     * @return the intersection, or null when the lines are parallel
     */
    public static Point2D findLineIntersectionPoint(Point2D a, Point2D b, Point2D c, Point2D d) {
        double x1 = a.getX(), y1 = a.getY(), x2 = b.getX(), y2 = b.getY();
        double x3 = c.getX(), y3 = c.getY(), x4 = d.getX(), y4 = d.getY();
        double denom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        // Zero for parallel or coincident lines, and also when a equals b or c equals d.
        if (denom == 0) {
            return null;
        }
        // t is the position along a-b: 0 at a, 1 at b, and values outside 0..1 lie beyond the
        // segment.
        double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / denom;
        return new Point2D.Double(x1 + t * (x2 - x1), y1 + t * (y2 - y1));
    }

    /**
     * The point where the segments a-b and c-d cross, rounded to whole units.
     *
     * @return the intersection, or null when the segments do not cross
     */
    public static Point findSegIntersectionPoint(Point2D a, Point2D b, Point2D c, Point2D d) {
        double x1 = a.getX(), y1 = a.getY(), x2 = b.getX(), y2 = b.getY();
        double x3 = c.getX(), y3 = c.getY(), x4 = d.getX(), y4 = d.getY();
        double denom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (denom == 0) {
            return null;
        }
        double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / denom;
        double u = -((x1 - x2) * (y1 - y3) - (y1 - y2) * (x1 - x3)) / denom;
        // Both positions must lie in 0..1, so touching at an endpoint counts as crossing.
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        // Halves round up: 2.5 gives 3 and -2.5 gives -2.
        return new Point((int) Math.round(x1 + t * (x2 - x1)), (int) Math.round(y1 + t * (y2 - y1)));
    }
}
