/*
 * Gives per-axis bounds and the point farthest from the origin for a collection of AWT points.
 */
package onyx.framework.utils;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

public class PointUtils {

    /**
     * The result starts at (0,0), so each coordinate is the axis maximum but never below 0. The
     * result need not be one of the input points. A null collection gives (0,0).
     */
    public static Point getMaxIndex(Collection<Point> units) {
        Point maxPoint = new Point();
        if (units == null) {
            return maxPoint;
        }
        for (Point p : units) {
            if (maxPoint.x < p.x) {
                maxPoint.x = p.x;
            }
            if (maxPoint.y < p.y) {
                maxPoint.y = p.y;
            }
        }
        
        return maxPoint;
    }
    
    public static Point getMinIndex(Collection<Point> units) {
        // Starting from the per-axis maximum rather than (0,0) lets the loop lower each coordinate
        // to the true axis minimum.
        Point minPoint = getMaxIndex(units);
        if (units == null) {
            return minPoint;
        }
        for (Point p : units) {
            if (minPoint.x > p.x) {
                minPoint.x = p.x;
            }
            if (minPoint.y > p.y) {
                minPoint.y = p.y;
            }
        }
        
        return minPoint;
    }
    
    /**
     * Sorts a copy with MaxPointComparator and takes the last point. That is the point farthest
     * from the origin, with ties going to the larger x and then the larger y. An empty collection
     * makes getLast throw NoSuchElementException.
     */
    public static Point getMaxDistance(Collection<Point> points) {
        if (points == null) {
            return null;
        }
        LinkedList<Point> sortedList = new LinkedList<Point>(points);
        Collections.sort(sortedList, new MaxPointComparator());
        
        return sortedList.getLast();
    }
}
