package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Something the placement strategies place on a page: it has a size and a placement.
 */
public interface IPlacementTile {

    PlacementLocation getPlacement();

    void setPlacement(PlacementLocation placement);

    Dimension getSize();

    /** The rectangle the tile covers at its placement. */
    Rectangle getArea();

    /**
     * Tiles that may overlap are skipped when a drop is checked for collisions.
     */
    boolean isAbleToOverlap();
}
