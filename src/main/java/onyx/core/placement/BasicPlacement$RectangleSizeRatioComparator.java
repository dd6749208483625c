/*
 * Orders rectangles by area, ascending or descending by flag. When a positive aspect ratio is
 * given, each rectangle is first shrunk to the largest rectangle of that width:height ratio that
 * fits inside it.
 */
package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Comparator;

public class BasicPlacement$RectangleSizeRatioComparator implements Comparator<Rectangle>
{
  double aspectRatio = 0;  // Ratio of width:height.
  boolean descending = false;
  
  public BasicPlacement$RectangleSizeRatioComparator(Dimension aspectRatio, boolean descending)
  {
    super();
    // A null ratio leaves aspectRatio at 0, which makes compare use the rectangles' own areas.
    if (aspectRatio != null)
    {
      this.aspectRatio = (double) aspectRatio.width / (double) aspectRatio.height;
    }
    this.descending = descending;
  }

  public int compare(Rectangle o1, Rectangle o2)
  {
    Rectangle r1, r2;
    if (aspectRatio > 0)
    {
      r1 = adjustedRect(o1);
      r2 = adjustedRect(o2);
    } else
    {
      r1 = new Rectangle(o1);
      r2 = new Rectangle(o2);
    }
    // Areas are computed in double so that width times height cannot overflow int.
    double r1Size = (double) r1.width * r1.height;
    double r2Size = (double) r2.width * r2.height;

    if (r1Size > r2Size)
    {
      if (descending)
      {
        return -1;
      } else
      {
        return 1;
      }
    } else if (r1Size < r2Size)
    {
      if (descending)
      {
        return 1;
      } else
      {
        return -1;
      }
    } else
    {
      return 0;
    }

  }
    
   public Rectangle adjustedRect(Rectangle orig)
  {
    Rectangle newVal = new Rectangle(orig);
    // Example with ratio 2.0: a 100x80 rectangle has 100 < 160, so its height becomes 50, giving
    // 100x50.
    if (newVal.width < newVal.height * aspectRatio)
    {
      newVal.height = (int) (newVal.width / aspectRatio);
    } else
    {
      newVal.width = (int) (newVal.height * aspectRatio);
    }
    return newVal;
  }
}
