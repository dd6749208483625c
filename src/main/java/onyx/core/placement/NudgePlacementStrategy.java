package onyx.core.placement;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import onyx.core.source.ISourceTile;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.utils.ErrorLog;

/**
 * This strategy re-places the tiles of each page, trying to keep them at their
 * current locations, and then places the tiles that are not on any page.
 */
@LanguageResourceKey("core/page")
public class NudgePlacementStrategy extends BasicPlacement implements IPlacementStrategy {

    @Override
    public boolean placeAll(IPlacementContainer container) {

        int pageCount = container.getMaxPage();

        // Pages run from 0 to getMaxPage() inclusive, hence the + 1.
        for (int page = 0; page < pageCount + 1; page++) {
            // create a new array list to hold the placement tiles on the page
            ArrayList<IPlacementTile> allTiles = new ArrayList<IPlacementTile>();
            // for every page get all the tiles on that page
            for (IPlacementTile iPlaceTile : container.getAllPlacementTiles(page)) {
                // create a list from the tiles
                allTiles.add(iPlaceTile);
            }
            // Create a new HashMap
            HashMap<IPlacementTile, PlacementLocation> zoneCaches = new HashMap<IPlacementTile, PlacementLocation>();
            // sort the tiles by position
            Collections.sort(allTiles, new PositionComparator());

            // Every tile on the page is removed before any tile is placed again, so the placement
            // of one tile cannot be blocked by another tile's old position.
            for (IPlacementTile tile : allTiles) {
                //Cache the current placement of all tiles.
                zoneCaches.put(tile, tile.getPlacement());
                container.removePlacementTile(tile);
            }

            //Now, try to place each tile at its cached location
            for (IPlacementTile tile : new ArrayList<IPlacementTile>(allTiles)) {
                ErrorLog.getInstance().logDebug(allTiles.size() + " placed tiles remaining.");
                if (this.place(container, page, tile, zoneCaches.get(tile).getLocation())) {
                    allTiles.remove(tile);
                }
            }
            int remainingTileCount = allTiles.size();
            // Tiles that did not fit at their old position are placed anywhere on the same page;
            // ones that still fail stay on the page list but are not retried by the unplaced-tile
            // pass below.
            for (IPlacementTile tile : allTiles) {
                ErrorLog.getInstance().logDebug(remainingTileCount + " placed tiles remaining.");
                if (this.place(container, page, tile)) {
                    remainingTileCount--;
                }
            }
        }

        //At this point all that should be left are unplaced tiles.
        ArrayList<IPlacementTile> leftoverTiles = container.getAllPlacementTiles(-1);
        while (leftoverTiles.size() > 0) {
            int pageNum = 0; // the page number to place on
            ErrorLog.getInstance().logDebug(leftoverTiles.size() + " unplaced tiles remaining.");
            IPlacementTile leftoverTile = leftoverTiles.remove(0);
            // start at page 0
            while (!place(container, pageNum, leftoverTile)) {
                // give up after 200 pages and request a retile
                pageNum++;
                if (pageNum == 200) {
                    ((ISourceTile)leftoverTile).getSource().retileRequested();
                    break;
                }
            }
        }
        return true;
    }

    public static class PositionComparator implements Comparator<IPlacementTile>
    {
        @Override
        public int compare(IPlacementTile x, IPlacementTile y)
        {
            Point loc1 = x.getPlacement().getLocation();
            Point loc2 = y.getPlacement().getLocation();
            // same row: order by x
            if (loc1.y == loc2.y)
            {
                // Subtraction can overflow for coordinates of opposite sign far apart; with normal
                // page coordinates it orders top-to-bottom, then left-to-right.
                return loc1.x - loc2.x; // return the x difference
            }
            else
            {
                return loc1.y - loc2.y; // return the y difference
            }
        }
    }
}
