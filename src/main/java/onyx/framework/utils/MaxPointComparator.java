package onyx.framework.utils;

import java.awt.Point;
import java.util.Comparator;

/**
 * Orders points by distance from the origin, with null first; distinct points at equal distance
 * are ordered by x, then by y.
 */
class MaxPointComparator implements Comparator<Point> {
    public int compare(Point p1, Point p2) {
        if (p1 == null) {
            if (p2 == null) return 0;
            else return -1;
        }
        else {
            if (p2 == null) return 1;
        }
        if (p1.equals(p2)) return 0;
        
        Point test = new Point();
        int c = Double.compare(test.distance(p1), test.distance(p2));
        if (c != 0) return c;
        if (p1.x != p2.x) return Integer.compare(p1.x, p2.x);
        return Integer.compare(p1.y, p2.y);
    }
}
