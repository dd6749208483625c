package onyx.core.placement;

import java.awt.Rectangle;
import java.util.Comparator;

/**
 * This comparator sorts rectangles by increasing y and x values.
 *
 */
public class BasicPlacement$RectangleComparator
  implements Comparator<Rectangle>
{

  public int compare(Rectangle o1, Rectangle o2)
  {
    // Plain subtraction matches the coordinate order as long as the difference of coordinates does
    // not overflow an int.
    if (o1.y == o2.y)
    {
      return o1.x - o2.x;
    }
    else
    {
      return o1.y - o2.y;
    }
  }
}
