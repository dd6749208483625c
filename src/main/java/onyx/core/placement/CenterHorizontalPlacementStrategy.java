package onyx.core.placement;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Arranges the tiles in rows like the left aligned auto placement, then moves each row so that it
 * is centred horizontally in the placement area. A row is a set of tiles whose vertical extents
 * overlap, so tiles stacked beside a taller one move with it.
 */
public class CenterHorizontalPlacementStrategy extends AutoPlacementStrategy
{
	public CenterHorizontalPlacementStrategy()
	{
		super(PlacementStrategy.AUTO_CENTER);
	}

	@Override
	public boolean placeAll(IPlacementContainer container)
	{
		// Auto placement runs first; centring only shifts its result, so its success flag is
		// returned unchanged.
		boolean result = super.placeAll(container);
		// Inclusive bound, since getMaxPage is the highest page number in use.
		for (int page = 0; page <= container.getMaxPage(); page++)
		{
			center(container, page, true);
		}
		return result;
	}

	/**
	 * Groups the page's tiles into bands (rows when horizontal, columns otherwise) and moves each
	 * band to the middle of the first placement area along the other axis.
	 */
	static void center(IPlacementContainer container, int page, boolean horizontal)
	{
		ArrayList<IPlacementTile> tiles = container.getAllPlacementTiles(page);
		if (tiles.isEmpty())
		{
			return;
		}
		// Only the first placement area is centred in, whatever other areas the page has.
		Rectangle area = container.getPlacementArea(page).get(0);
		for (List<IPlacementTile> band : bands(tiles, horizontal))
		{
			// min to max becomes the band's span along the centring axis.
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			for (IPlacementTile tile : band)
			{
				Point p = tile.getPlacement().getLocation();
				int start = horizontal ? p.x : p.y;
				int length = horizontal ? tile.getSize().width : tile.getSize().height;
				min = Math.min(min, start);
				max = Math.max(max, start + length);
			}
			int areaStart = horizontal ? area.x : area.y;
			int areaLength = horizontal ? area.width : area.height;
			// Example: area x 0, width 100, band from 10 to 50: shift = 0 + (100 - 40) / 2 - 10 =
			// 20, so the band spans 30 to 70. Integer division drops an odd pixel.
			int shift = areaStart + (areaLength - (max - min)) / 2 - min;
			// Already centred: no placement calls for this band.
			if (shift == 0)
			{
				continue;
			}
			for (IPlacementTile tile : band)
			{
				PlacementLocation pl = tile.getPlacement();
				// The move goes through the container so it sees each new location; the page stays
				// the same.
				container.setTilePlacement(tile, horizontal
						? new PlacementLocation(pl.getPage(), pl.getX() + shift, pl.getY())
						: new PlacementLocation(pl.getPage(), pl.getX(), pl.getY() + shift));
			}
		}
	}

	/**
	 * Splits the tiles into groups whose extents across the centring axis overlap (directly or
	 * through other tiles).
	 */
	private static List<List<IPlacementTile>> bands(List<IPlacementTile> tiles, boolean horizontal)
	{
		List<List<IPlacementTile>> bands = new ArrayList<List<IPlacementTile>>();
		List<int[]> extents = new ArrayList<int[]>();
		for (IPlacementTile tile : tiles)
		{
			Point p = tile.getPlacement().getLocation();
			int start = horizontal ? p.y : p.x;
			int end = start + (horizontal ? tile.getSize().height : tile.getSize().width);
			List<IPlacementTile> merged = new ArrayList<IPlacementTile>();
			merged.add(tile);
			// Going backwards keeps index removal from skipping bands; a tile that touches several
			// bands joins them all into one.
			for (int i = bands.size() - 1; i >= 0; i--)
			{
				int[] extent = extents.get(i);
				// Extents are half open: tiles that only meet end to start stay in separate bands.
				if (start < extent[1] && extent[0] < end)
				{
					merged.addAll(bands.remove(i));
					extents.remove(i);
					start = Math.min(start, extent[0]);
					end = Math.max(end, extent[1]);
				}
			}
			bands.add(merged);
			extents.add(new int[] { start, end });
		}
		return bands;
	}
}
