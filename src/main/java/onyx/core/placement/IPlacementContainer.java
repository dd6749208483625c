package onyx.core.placement;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * The pages the placement strategies place tiles on, with their free areas, the spacing between
 * tiles and the snap increments.
 */
public interface IPlacementContainer {

    /** The areas tiles may be placed in on the page; strategies use the first one. */
    ArrayList<Rectangle> getPlacementArea(int page);

    /**
     * Gap kept between neighbouring tiles in y; the next method gives the gap in x.
     */
    int getVerticalSpaceBetweenTiles();

    int getHorizontalSpaceBetweenTiles();

    /** Snap step in y; 0 or less means no snapping. */
    int getVerticalIncrement();

    /** Snap step in x; 0 or less means no snapping. */
    int getHorizontalIncrement();

    /** The tiles placed on the page; page -1 gives the tiles that are not placed. */
    ArrayList<IPlacementTile> getAllPlacementTiles(int page);

    /** All tiles except those on skipped pages. */
    ArrayList<IPlacementTile> getAllPlacementTiles();

    /**
     * Strategies move tiles through this call, as the centring does, so the container sees every
     * new location.
     */
    void setTilePlacement(IPlacementTile tile, PlacementLocation placement);

    /** Marks the tile as not placed. */
    void removePlacementTile(IPlacementTile tile);

    /** The highest page number in use. */
    int getMaxPage();
}
