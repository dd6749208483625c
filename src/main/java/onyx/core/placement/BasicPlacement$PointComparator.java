package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * This class compares a set of points and returns which point is closer
 * to the center of the source rectangle.
 */
public class BasicPlacement$PointComparator
  implements Comparator<Point>
{

  /**
   * Centers are compared, not corners, so ranking points by distance gives the same order because
   * every candidate has the same size.
   */
  Point2D centerDropPoint;
  Dimension size;

  public BasicPlacement$PointComparator(Point dropPoint, Dimension size)
  {
    super();
    this.size = size;
    this.centerDropPoint = new Point2D.Double(dropPoint.x + this.size.width / 2.0, dropPoint.y + this.size.height / 2.0);
  }

  /**
   * Returns the sign of p1 center distance from the dropPoint minus p2 center
   * distance form the dropped point.
   */
  public int compare(Point p1, Point p2)
  {
    // Only exactly equal distances compare equal, so such points
    // keep their list order in the stable sort.
    return Double.compare(centerDropPoint.distance(p1.x + size.width / 2.0, p1.y + size.height / 2.0), centerDropPoint.distance(p2.x + size.width / 2.0, p2.y + size.height / 2.0));
  }
}
