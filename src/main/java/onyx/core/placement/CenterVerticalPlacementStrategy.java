package onyx.core.placement;

/**
 * Arranges the tiles like the left aligned auto placement, then moves each column (tiles whose
 * horizontal extents overlap) so that it is centred vertically in the placement area.
 */
public class CenterVerticalPlacementStrategy extends AutoPlacementStrategy
{
	public CenterVerticalPlacementStrategy()
	{
		super(PlacementStrategy.CENTER_VERTICALLY);
	}

	@Override
	public boolean placeAll(IPlacementContainer container)
	{
		boolean result = super.placeAll(container);
		for (int page = 0; page <= container.getMaxPage(); page++)
		{
			// The same centring by columns: bands come from x extents and are shifted along y.
			CenterHorizontalPlacementStrategy.center(container, page, false);
		}
		return result;
	}
}
