package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;

import onyx.core.page.IPageTile;

/**
 * Placement without auto arrange: tiles stay where the user dropped them; only tiles that are
 * not placed yet are put into the first free spot, page by page.
 */
public class PointPlacementStrategy extends BasicPlacement implements IPlacementStrategy
{
	/** Pages tried for an unplaced tile before it is left unplaced. */
	private static final int MAX_PAGES = 200;

	@Override
	public boolean placeAll(IPlacementContainer container)
	{
		// Only unplaced tiles (page -1) are placed; tiles already on a page are left where they
		// are.
		ArrayList<IPlacementTile> unplaced = container.getAllPlacementTiles(-1);
		for (IPlacementTile tile : unplaced)
		{
			// A tile that fits on none of the first MAX_PAGES pages stays unplaced; the method
			// still returns true.
			for (int page = 0; page < MAX_PAGES; page++)
			{
				if (place(container, page, tile))
				{
					break;
				}
			}
		}
		return true;
	}

	/**
	 * The rectangle where the tile would land when dropped at the point. With more than one column
	 * the point's x first snaps to the nearest of that many equal columns of the placement area.
	 */
	public Rectangle getRectangle(IPlacementContainer container, int page, IPlacementTile tile, Point goalPosition,
			int columns)
	{
		Point goal = new Point(goalPosition);
		if (columns > 1)
		{
			Rectangle area = container.getPlacementArea(page).get(0);
			double columnWidth = (double) area.width / columns;
			// Example: area x 0, width 300, 3 columns of 100; a goal x of 160 gives 1.6, rounded
			// to column 2, so x snaps to 200.
			int column = (int) Math.round((goal.x - area.x) / columnWidth);
			// Clamped so that a drop right of the area lands in the last column and one left of it
			// in the first.
			column = Math.max(0, Math.min(columns - 1, column));
			goal.x = area.x + (int) Math.round(column * columnWidth);
		}
		return getRectangle(container, page, tile, goal);
	}

	/**
	 * The rectangle a group of tiles of the given overall size would take when dropped at the
	 * location, or null when it leaves the placement area or covers a tile outside the group (the
	 * mask holds the group's tiles).
	 */
	public Rectangle getRectangle(IPlacementContainer container, PlacementLocation location, Dimension size,
			HashMap<IPageTile, PlacementLocation> mask)
	{
		// Unplaced or skipped pages (negative numbers) have no area to drop into.
		if (location == null || location.getPage() < 0)
		{
			return null;
		}
		Rectangle drop = new Rectangle(location.getLocation(), size);
		Rectangle area = container.getPlacementArea(location.getPage()).get(0);
		// The whole group must lie inside the first placement area.
		if (!area.contains(drop))
		{
			return null;
		}
		for (IPlacementTile tile : container.getAllPlacementTiles(location.getPage()))
		{
			// The group's own tiles are skipped, so a moving group never collides with its old
			// positions.
			if (mask != null && mask.containsKey(tile))
			{
				continue;
			}
			if (tile.isAbleToOverlap())
			{
				continue;
			}
			if (new Rectangle(tile.getPlacement().getLocation(), tile.getSize()).intersects(drop))
			{
				return null;
			}
		}
		return drop;
	}
}
