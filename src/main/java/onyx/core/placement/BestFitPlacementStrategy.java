package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import onyx.core.placement.bestfit.BestFit;
import onyx.core.placement.bestfit.BestFitTile;
import onyx.core.placement.bestfit.IBestFitPlaceable;

/**
 * Placement strategy that places the tiles of each page of the given
 * placement container with the BestFit algorithm.
 *
 */
public class BestFitPlacementStrategy
  extends BasicPlacement
  implements IPlacementStrategy
{

  public boolean placeAll(IPlacementContainer container)
  {
    // Flatten all tiles into page 0.
    Iterator allTiles = container.getAllPlacementTiles(-1).iterator();
    while (allTiles.hasNext())
    {
      IPlacementTile tile = (IPlacementTile) allTiles.next();
      tile.setPlacement(new PlacementLocation(0, tile.getPlacement().getLocation()));
    }

    // Computed after the flattening, so the loop covers whatever page count the container reports
    // after every tile was moved to page 0.
    int pageCount = container.getMaxPage() + 1;
    for (int page = 0; page < pageCount; page++)
    {
      Rectangle currentContainerBounds = container.getPlacementArea(page).get(0);
      // BestFit works on the area's size only, not on its origin.
      BestFit alg1 = new BestFit(new Dimension(currentContainerBounds.width,
        currentContainerBounds.height), false);

      ArrayList tiles = new ArrayList(container.getAllPlacementTiles(page));
      ArrayList placeables = new ArrayList(tiles.size());
      for (Iterator it = tiles.iterator(); it.hasNext();)
      {
        IPlacementTile tile = (IPlacementTile) it.next();
        // A tile that is not IBestFitPlaceable itself is packed through a BestFitTile.
        placeables.add(tile instanceof IBestFitPlaceable ? (IBestFitPlaceable) tile
          : new BestFitTile(tile, page, currentContainerBounds.getLocation()));
      }
      alg1.load(placeables);
      alg1.start();
    }
    return true;
  }
}
