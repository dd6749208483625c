package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Places single tiles in a placement container, avoiding the tiles already there.
 */
public interface IPlacement {

    /**
     * Smallest free rectangle still considered for placement; shared and changed by the layout
     * settings (smallest image size).
     */
    Dimension MIN_PLACEMENT_AREA = new Dimension(317, 317);

    /**
     * Returns whether the tile got a place on that page; PointPlacementStrategy tries pages in
     * turn until it does.
     */
    boolean place(IPlacementContainer container, int page, IPlacementTile tile);

    boolean place(IPlacementContainer container, int page, IPlacementTile tile, Point startPoint);

    boolean isPlaceable(IPlacementContainer container, int page, IPlacementTile tile, Point drop);

    Rectangle getRectangle(IPlacementContainer container, int page, IPlacementTile tile, Point goalPosition);
}
