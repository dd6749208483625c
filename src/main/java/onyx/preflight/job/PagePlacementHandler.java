package onyx.preflight.job;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import onyx.core.placement.IPlacementContainer;
import onyx.core.placement.IPlacementTile;
import onyx.core.placement.PlacementLocation;

/**
 * Interface allowing the placement strategies to get access to the current pages being displayed.
 *
 */
public class PagePlacementHandler implements IPlacementContainer 
{
	final PageLayoutManager pageLayoutManager;
	public PagePlacementHandler(PageLayoutManager pageLayoutManager) 
	{
		this.pageLayoutManager = pageLayoutManager;
	}
	
	/**
	 * Gets the areas available to control placement of tiles, always taken from the first page
	 */
	public ArrayList<Rectangle> getPlacementArea(int page)
	{
		// The page argument is ignored. Every page gets the placement area of page 0.
		ArrayList<Rectangle> placementAreas = new ArrayList<Rectangle>();
		placementAreas.add(pageLayoutManager.pageManager.getPlacementAreaForPage(0));
		return placementAreas;
	}
	
	/**
	 * Gets the vertical space between tiles
	 */
	@Override
	public int getVerticalSpaceBetweenTiles()
	{
		return pageLayoutManager.pageManager.getVerticalSpaceBetweenTiles();
	}
	
	/**
	 * Gets the horizontal space between tiles
	 */
	@Override
	public int getHorizontalSpaceBetweenTiles()
	{
		return pageLayoutManager.pageManager.getHorizontalSpaceBetweenTiles();
	}
	
	/**
	 * Gets the vertical increment
	 */
	public int getVerticalIncrement()
	{
		// Both increments are fixed at 0 for this container.
		return 0;
	}
	
	public int getHorizontalIncrement()
	{
		return 0;
	}

	/**
	 * Gets all the placement tiles for a specific page
	 */
	public ArrayList<IPlacementTile> getAllPlacementTiles(int page)
	{
		// Builds a new list on each call, so callers can change it without touching the
		// PageManager's own collection.
		ArrayList<IPlacementTile> placementTiles = new ArrayList<IPlacementTile>();
		placementTiles.addAll(pageLayoutManager.pageManager.getAllSourceTiles(page));
		return placementTiles;
	}
	
	/**
	 * Gets all the placement tiles, leaving out tiles on skipped pages
	 */
	public ArrayList<IPlacementTile> getAllPlacementTiles()
	{		
		ArrayList<IPlacementTile> pageTiles = new ArrayList<IPlacementTile>();
		for (IPlacementTile sourceTile : pageLayoutManager.pageManager.getAllSourceTiles())
		{
			PlacementLocation placement = sourceTile.getPlacement();
			// Page -2 marks a skipped page and -1 marks a tile that is not placed. Tiles with a
			// null placement are still included.
			if (placement != null && placement.getPage() == -2) //skipped page
			{
				continue;
			}
			
			pageTiles.add(sourceTile);
		}
		
		return pageTiles;
	}

	/**
	 * Sets the placement of an individual tile.
	 */
	@Override
	public void setTilePlacement(IPlacementTile tile, PlacementLocation placement)
	{
		tile.setPlacement(placement);
	}

	/**
	 * Gets all the tiles available to be placed here
	 */
	public ArrayList<IPlacementTile> getPlacementTiles()
	{
		ArrayList<IPlacementTile> placementTiles = new ArrayList<IPlacementTile>();
		placementTiles.addAll(pageLayoutManager.pageManager.getAllSourceTiles());
		return placementTiles;
	}

	@Override
	public void removePlacementTile(IPlacementTile tile) 
	{
		//mark the tile as not placed
		tile.setPlacement(new PlacementLocation(-1,new Point(0,0)));
	}
	
	
	@Override
	public int getMaxPage() 
	{
		return pageLayoutManager.pageManager.getMaxPage();
	}

}
