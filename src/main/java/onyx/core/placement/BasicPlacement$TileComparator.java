/*
 * Orders tiles by height, then width, largest first.
 */
package onyx.core.placement;

import java.util.Comparator;

public class BasicPlacement$TileComparator
  implements Comparator<IPlacementTile>
{

  public int compare(IPlacementTile tile1, IPlacementTile tile2)
  {
    int sizeVal = compareHeight(tile1, tile2);
    if (sizeVal == 0)
    {
      sizeVal = compareWidth(tile1, tile2);
    }
    // A positive difference means tile1 is larger, so it maps to -1 and sorts first.
    if (sizeVal == 0)
    {
      return 0;
    }
    else if (sizeVal < 0)
    {
      return 1;
    }
    else if (sizeVal > 0)
    {
      return -1;
    }

    // If we get here, which shouldn't happen, 
    // return 0.
    return 0;
  }

  protected int compareHeight(IPlacementTile tile1, IPlacementTile tile2)
  {
    // Sizes are truncated to int before subtracting.
    return (int) tile1.getSize().getHeight() - (int) tile2.getSize().getHeight();
  }

  protected int compareWidth(IPlacementTile tile1, IPlacementTile tile2)
  {
    return (int) tile1.getSize().getWidth() - (int) tile2.getSize().getWidth();
  }
}
