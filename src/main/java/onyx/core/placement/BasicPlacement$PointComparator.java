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
   * Returns p1 center distance from the dropPoint minus p2 center
   * distance form the dropped point (rounded to an int).
   */
  public int compare(Point p1, Point p2)
  {
    // Rounding to an int makes distances less than half a unit apart compare equal, so such points
    // keep their list order in the stable sort.
    return (int) Math.round(centerDropPoint.distance(p1.x + size.width / 2.0, p1.y + size.height / 2.0) - centerDropPoint.distance(p2.x + size.width / 2.0, p2.y + size.height / 2.0));
  }
}
