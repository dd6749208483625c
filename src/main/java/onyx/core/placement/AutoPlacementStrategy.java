/*
 * Lays rectangular tiles into numbered placement areas with a greedy row-filling scheme. placeAll
 * sorts a copy of the container's tiles, marks them unplaced, then takes the largest free
 * rectangle of each area; put places the first remaining tile that fits, fills the band beside it
 * and stacks smaller tiles below that neighbour, and placeAll starts the next row under the band.
 * Free rectangles come from getRects, which carves strips around tiles already in the area. The
 * sorted list is shared state: put removes each placed tile, and placeAll compares its size per
 * area to detect an area that took nothing.
 */
package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import onyx.core.source.ISourceTile;
import onyx.framework.localization.LanguageResourceKey;

/**
 * <p>Provides an algorithm for tiling areas.</p>
 * 
 * <p>When placeAll() is called, all the tiles are gathered and sorted.
 * Taller tiles come first; tiles of equal height are ordered by width,
 * wider first.</p>
 * 
 * <p>Next, each area is divided into free rectangles, and tiles are placed one
 * by one from the sorted list into the largest free rectangle. Tiles that could
 * not be placed in any area are asked to retile themselves.</p>
 */
@LanguageResourceKey("core/placement")
public class AutoPlacementStrategy extends BasicPlacement implements IPlacementStrategy
{
	/**
	 * Smallest free rectangle that is still considered for placement
	 */
	public static final Dimension MIN_PLACEMENT_AREA = new Dimension(317,317);
    
    /**
     * Strategy settings
     */
    private PlacementStrategy placementStrategy;
	
	/**
	 * Only AUTO_RIGHT changes behaviour; any other strategy value places tiles left-aligned.
	 */
	public AutoPlacementStrategy(PlacementStrategy placementStrategy)
	{
		this.placementStrategy = placementStrategy;
	}	
	
	public PlacementStrategy getStrategy()
	{
	    return(this.placementStrategy);
	}
	
	/**
     * Implementation of the IPlacementStrategy interface. 
     */ 
	@Override
	public boolean placeAll(IPlacementContainer container)
	{
		
		ArrayList<IPlacementTile> tiles;
		
		// Works on a sorted copy, so the container's list order is untouched and put removes
		// placed tiles from this copy only.
		tiles = sortTiles(container.getAllPlacementTiles());
		// Every tile is first set to area -1 at (0,0), marking it unplaced before any area is
		// filled.
		invalidateAll(container, tiles);
		int oldTileCount = tiles.size();
		
		int areaNumber = 0;
		boolean retileRequested = false;
		// Each pass fills one area and moves to the next; the loop ends when every tile has
		// been placed or when two areas in a row take none of the remaining tiles.
		while (tiles.size() > 0)
		{
			

			// With null area and size, the first placement area of this number is carved around
			// tiles already in it and the largest free rectangle by plain area is chosen.
			Rectangle cArea = getLargestArea(container, areaNumber, null, null);
			// Places the first row; a non-null result is a one-point list at the left edge of
			// cArea just under that row.
			ArrayList<Point> cRects = put(container, areaNumber, tiles, cArea);
			Rectangle[] rectangles;

			if (cRects != null)
			{
				// put's non-null results always hold one point, so this loop stops only when no
				// rectangle takes a tile.
				do
				{
					// With initial set, the point yields the rectangle below the row across the
					// full width of cArea: cArea (0,0,1000,800), a first tile 200 high and
					// vertical gap 10 give (0,210,1000,590).
					rectangles = getAllRectangles(container, cRects, cArea, true);
					for (Rectangle rectangle : rectangles)
					{
						cRects = put(container, areaNumber, tiles, rectangle);
						if (cRects != null)
							break;
					}
					
				}
				while (cRects != null && cRects.size() != 0);
			}
			
			// no tile could be placed in this area
			if(oldTileCount == tiles.size()){
				// When a whole area took none of the remaining tiles, each of them is asked to
				// retile; the loop still advances to the next area, and stops if that one takes none either.
				if(retileRequested)
					return(false);
				retileRequested = true;
				// Each remaining tile is cast to ISourceTile, so tiles reaching this point must
				// implement it or a ClassCastException is thrown.
				for(IPlacementTile tile : tiles){
					((ISourceTile) tile).getSource().retileRequested();
				}
			}
			else
				retileRequested = false;
			oldTileCount = tiles.size();
			areaNumber++;
		}
		// Reached only once every tile has been placed.
		return(true);
	}
    
	/**
	 * Returns null when no remaining tile fits area, otherwise a list holding exactly one point,
	 * the left edge of area just below the placed tile, which callers turn into the next free
	 * rectangle.
	 */
	private ArrayList<Point> put(IPlacementContainer container, int areaNumber, ArrayList<IPlacementTile> tiles, Rectangle area)
	{
		
		IPlacementTile doesFit = null;

		// Tiles are in sorted order, so the first fit is the tallest, then widest, tile that fits.
		for (int k = 0; k < tiles.size(); k++)
		{
			if (doesFit(tiles.get(k), area))
			{
				doesFit = tiles.get(k);
				break;
			}
		}

		if (doesFit == null)
		{
			return (null);
		}
		else
		{
			if(placementStrategy == PlacementStrategy.AUTO_RIGHT){
				// Right alignment: area at x 0 with width 1000 and a tile 300 wide give x 700.
				Point rightPoint = new Point(area.x + area.width - doesFit.getSize().width, area.y);
				container.setTilePlacement(doesFit, new PlacementLocation(areaNumber, rightPoint));
			}
			else{
				container.setTilePlacement(doesFit, new PlacementLocation(areaNumber, area.getLocation()));
			}
			// Removal shrinks the caller's list, which is how placeAll measures progress.
			tiles.remove(doesFit);
			// Since doesFit passed, the band is exactly the tile's height and keeps the full area
			// width.
			Rectangle targetArea = getAdjustedBounds(doesFit.getSize(), area);
			
			// fill the space beside the placed tile first
			ArrayList<Point> cRects = put(container, areaNumber, tiles, getInnerBounds(container, doesFit.getSize(), targetArea));
			Rectangle[] rectangles;
			
			// Each pass stacks one more tile below the last neighbour inside the band.
			while (cRects != null && cRects.size() != 0)
			{
				if(placementStrategy == PlacementStrategy.AUTO_RIGHT){
					// For AUTO_RIGHT the placed tile holds the right end of the band, so its width
					// is cut off here and getAllRectangles also removes the gap, keeping new
					// rectangles left of the tile.
					Rectangle modifiedTargetArea = new Rectangle(targetArea);
					modifiedTargetArea.width = targetArea.width - doesFit.getSize().width;
					rectangles = getAllRectangles(container, cRects, modifiedTargetArea, false);					
				}
				else{
					rectangles = getAllRectangles(container, cRects, targetArea, false);					
				}

				for (Rectangle rectangle : rectangles)
				{
					cRects = put(container, areaNumber, tiles, rectangle);
					if (cRects != null)
						break;
				}
			}

			// The loop above only exits with cRects null, so the result holds just this call's
			// point.
			if(cRects == null)
			    cRects = new ArrayList<Point>();
			int x = targetArea.x;
			int y = targetArea.y + doesFit.getSize().height;
			Point endPoint = new Point(x,y);
			cRects.add(endPoint);
			return(cRects);
		}
	}
	
	private void invalidateAll(IPlacementContainer container, ArrayList<IPlacementTile> tiles)
	{
		// One PlacementLocation instance is handed to every tile; area -1 marks a tile as not yet
		// placed.
		PlacementLocation inValidAreaSlot = new PlacementLocation(-1, new Point(0, 0));
		for (IPlacementTile tile : tiles)
			container.setTilePlacement(tile, inValidAreaSlot);
	}
	
	private boolean doesFit(IPlacementTile tile, Rectangle space)
	{
		// Inclusive test: a tile exactly the size of the space fits; a space with negative width
		// or height fits nothing.
		if (space.getWidth() >= tile.getSize().getWidth() && space.getHeight() >= tile.getSize().getHeight()) 
			return(true); 

		return(false);
	}
	
	/**
	 * Band beside a placed tile, one tile high, narrowed by its width plus the horizontal gap:
	 * band x 0 width 1000, tile 300, gap 20 give x 320 width 680, or x 0 width 680 for AUTO_RIGHT,
	 * where the tile sits at the right end.
	 */
	private Rectangle getInnerBounds(IPlacementContainer container, Dimension tileSize, Rectangle cArea)
	{
		
		int x;
		int spaceBetweenTiles = container.getHorizontalSpaceBetweenTiles();
		if(placementStrategy == PlacementStrategy.AUTO_RIGHT)
			x= cArea.x;
		else
			x = cArea.x + tileSize.width + spaceBetweenTiles;
		int y= cArea.y; // do not allow for vertical tiling
		int width = cArea.width - tileSize.width - spaceBetweenTiles;
		int height = tileSize.height;
		Rectangle targetArea = new Rectangle(x, y, width, height);
		// x, y, w, h
		return(targetArea);
	}
	
	/**
	 * Keeps x, y and width of area and clamps the height to the tile, forming the row band the
	 * tile occupies.
	 */
	private Rectangle getAdjustedBounds(Dimension size, Rectangle area)
	{

		int x = area.x;
		int y = area.y;
		int width = area.width;
		int height = Math.min(size.height, area.height);
		Rectangle adjustedBounds = new Rectangle(x, y, width, height); // no vertical
		return(adjustedBounds);
	}
	
	/**
	 * Turns each point into a rectangle starting one vertical gap below it and running to the
	 * right and bottom edges of targetArea; the horizontal gap is subtracted only for AUTO_RIGHT
	 * inside a band.
	 */
	private Rectangle[] getAllRectangles(IPlacementContainer container, ArrayList<Point> cRects, Rectangle targetArea, boolean initial)
	{
		Rectangle[] rectangles = new Rectangle[cRects.size()];
		int spaceBetweenTiles = container.getHorizontalSpaceBetweenTiles();
		for (int k = 0; k < cRects.size(); k++)
		{
			int x = (int) (cRects.get(k)).getX();
			int y = (int) (cRects.get(k)).getY()+container.getVerticalSpaceBetweenTiles();
			int w;
			
			if (placementStrategy == PlacementStrategy.AUTO_RIGHT && !initial)
				w = (int) (targetArea.getWidth() - (x-targetArea.getX()) - spaceBetweenTiles);
			else
				w = (int) (targetArea.getWidth() - (x - targetArea.getX()));
			int h = (int) (targetArea.getHeight() - (y - targetArea.getY()));
			rectangles[k] = new Rectangle(x, y, w, h);
		}
		
		return(rectangles);
	}
	
	/**
	 * Sorts candidates largest first; tileSize is null at the shown call, so plain area decides.
	 * Returns null when getRects kept no strip.
	 */
	private Rectangle getLargestArea(IPlacementContainer container, int areaNumber, Rectangle area, Dimension tileSize)
	{
	
		if (area == null)
		{
			area = container.getPlacementArea(areaNumber).get(0);
		}
		
		ArrayList<Rectangle> areas = getAllRectangles(container, areaNumber, area);

	
		Collections.sort(areas, new RectangleSizeRatioComparator(tileSize, true));// descending
		
		if (areas.size() > 0)
		{
			return(areas.get(0));
		}
		else
		{
			return(null);
		}
	}

	/**
	 * If the container reports tiles in this area, free space is carved around the first of them
	 * only; otherwise the whole area is the single free rectangle.
	 */
	private ArrayList<Rectangle> getAllRectangles(IPlacementContainer container, int areaNumber, Rectangle area)
	{
		if (area == null)
		{
			area = container.getPlacementArea(areaNumber).get(0);
		}
		
		ArrayList<IPlacementTile> usedSlots = container.getAllPlacementTiles(areaNumber);

		ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();
		
		if (usedSlots.size() > 0)
		{
			IPlacementTile tile = usedSlots.get(0);
			PlacementLocation placement = tile.getPlacement();
			rectangles = getRects(container, areaNumber, area, new Rectangle(placement.getLocation(), tile.getSize()));
		}
		else
		{
			rectangles.add(area);			
		}
		return(rectangles);
	}
	
	/**
	 * Splits area around intersection into full-width top and bottom strips and full-height left
	 * and right strips, which overlap at corners. A strip is kept only if both sides strictly
	 * exceed 317, and is split again around the first tile overlapping it. Area (0,0,1000,1000)
	 * with tile (400,0,200,300): top has height 0 and is dropped; left (0,0,400,1000), right
	 * (600,0,400,1000) and bottom (0,300,1000,700) are kept when empty.
	 */
	private ArrayList<Rectangle> getRects(IPlacementContainer container, int areaNumber, Rectangle area, Rectangle intersection)
	{
		ArrayList<Rectangle> areas = new ArrayList<Rectangle>();
		
		if (intersection == null)
		{
			areas.add(area);
			return(areas);
		}
		
		Rectangle topRect =  new Rectangle(area.x, area.y, area.width, intersection.y - area.y);

		if (topRect.width > MIN_PLACEMENT_AREA.width && topRect.height > MIN_PLACEMENT_AREA.height)
		{
			if (isChildInRectangle(container, areaNumber, null, topRect))
			{
		        IPlacementTile[] children = getChildrenInRectangle(container, areaNumber, topRect);
		        // A null result drops the strip.
		        if (children != null && children.length > 0)
		        	areas.addAll(getRects(container, areaNumber, topRect, getArea(children[0])));
			}
			else
				areas.add(topRect);
		}

		Rectangle leftRect = new Rectangle(area.x, area.y, intersection.x - area.x, area.height);
		if (leftRect.width > MIN_PLACEMENT_AREA.width && leftRect.height > MIN_PLACEMENT_AREA.height)
		{
			if (isChildInRectangle(container, areaNumber, null, leftRect))
			{
		        IPlacementTile[] children = getChildrenInRectangle(container, areaNumber, leftRect);
		        if (children != null && children.length > 0)
		        	areas.addAll(getRects(container, areaNumber, leftRect, getArea(children[0])));				
			}
			else
				areas.add(leftRect);
		}

		Rectangle rightRect = new Rectangle(intersection.x + intersection.width,
				area.y, area.x + area.width - intersection.x - intersection.width, area.height);
		
		if (rightRect.width > MIN_PLACEMENT_AREA.width && rightRect.height > MIN_PLACEMENT_AREA.height)
		{
			if (isChildInRectangle(container, areaNumber, null, rightRect))
			{
		        IPlacementTile[] children = getChildrenInRectangle(container, areaNumber, rightRect);
		        if (children != null && children.length > 0)
		    		areas.addAll(getRects(container, areaNumber, rightRect, getArea(children[0])));
			}
			else
				areas.add(rightRect);
		}
		
		Rectangle bottomRect = new Rectangle(area.x, intersection.y + intersection.height,
				area.width, area.y + area.height - intersection.y - intersection.height);
		if (bottomRect.width > MIN_PLACEMENT_AREA.width && bottomRect.height > MIN_PLACEMENT_AREA.height)
		{
			if (isChildInRectangle(container, areaNumber, null, bottomRect))
			{
		        IPlacementTile[] children = getChildrenInRectangle(container, areaNumber, bottomRect);
		        if (children != null && children.length > 0)
		            areas.addAll(getRects(container, areaNumber, bottomRect, getArea(children[0])));
			}
			else
				areas.add(bottomRect);
		}		
		
		return(areas);
	}
	
    /**
     * Collects the area's tiles whose bounds overlap rectangle, in container order; returns null
     * if the scan hits a NullPointerException.
     */
    private IPlacementTile[] getChildrenInRectangle(IPlacementContainer container, int areaNumber, Rectangle rectangle)
    {
        ArrayList<IPlacementTile> usedSlots = container.getAllPlacementTiles(areaNumber);
        ArrayList<IPlacementTile> intersections = new ArrayList<IPlacementTile>();

        // reused for each tile in the loop
        Rectangle targetRect = new Rectangle();
        try
        {
            for (IPlacementTile selectedSource : usedSlots)
            {
                targetRect.setLocation(selectedSource.getPlacement().getLocation());
                targetRect.setSize(selectedSource.getSize());
                if (targetRect.intersects(rectangle))
                {
                    intersections.add(selectedSource);
                }
            }
            
            IPlacementTile[] results = new IPlacementTile[intersections.size()];
            for(int k = 0; k < results.length; k++)
                results[k] = intersections.get(k);
            
            return(results);
        }
        catch (NullPointerException e)
        {
            // a tile without placement
        }
        return(null);
    }
	
    /**
     * Tiles are compared to tile by identity, so null excludes none; touching only along an edge
     * does not count as overlap.
     */
    private boolean isChildInRectangle(IPlacementContainer container, int areaNumber, IPlacementTile tile, Rectangle rectangle)
    {
        ArrayList<IPlacementTile> tiles = container.getAllPlacementTiles(areaNumber);
        for (IPlacementTile selectedSource : tiles)
        {
            if (selectedSource != tile)
            {
                Rectangle targetRect = new Rectangle(selectedSource.getPlacement().getLocation(), selectedSource.getSize());
                if (targetRect.intersects(rectangle))
                {
                    return(true);
                }                
            }
        }
        return(false);
    }
	
	protected ArrayList<IPlacementTile> sortTiles(ArrayList<IPlacementTile> tiles)
	{
		ArrayList<IPlacementTile> newTiles = new ArrayList<IPlacementTile>();
		
		for (IPlacementTile tile : tiles)
            newTiles.add(tile);
		
		Collections.sort(newTiles, new TileComparator());
		return(newTiles);
	}
	
	private Rectangle getArea(IPlacementTile tile)
	{
		return(new Rectangle(tile.getPlacement().getLocation(), tile.getSize()));
	}
	


	/**
	 * Helper class to form the rectangle sort
	 */
	public static class RectangleSizeRatioComparator implements Comparator<Rectangle>
	{
		/**
		 * Width-to-height ratio of the tile being fitted; 0 when no size is given, making compare
		 * use raw areas.
		 */
		double aspectRatio;
		boolean descending;
		public RectangleSizeRatioComparator(Dimension tileSize, boolean descending)
		{
			if(tileSize != null)
				this.aspectRatio = (double) tileSize.width / (double) tileSize.height;
			else
				this.aspectRatio = 0;
			this.descending = descending;
		}
		
		@Override
		public int compare(Rectangle cRect0, Rectangle cRect1)
		{
			Rectangle r1, r2;
			if(aspectRatio > 0){
				r1 = adjustedRect(cRect0);
				r2 = adjustedRect(cRect1);
			}
			else{
				r1 = new Rectangle(cRect0);
				r2 = new Rectangle(cRect1);
			}
			// Areas are computed in double so large rectangles cannot overflow int.
			double area1 = (double) r1.width*(double) r1.height;
			double area2 = (double) r2.width*(double) r2.height;
			
			if(area1 > area2){
				if(descending)
					return -1;
				return 1;
					
			}
			else if(area1 < area2){
				if(descending)
					return 1;
				return -1;
			}
			return 0;
		}
		/**
		 * Shrinks r to the largest rectangle of the tile's ratio inside it: ratio 2 and a 300 by
		 * 300 rectangle give 300 by 150.
		 */
		public Rectangle adjustedRect(Rectangle r)
		{
			Rectangle c = new Rectangle(r);
			if(c.width < c.height * this.aspectRatio)
				c.height = (int)(c.width / this.aspectRatio);
			else
				c.width = (int)(c.height * this.aspectRatio);
			return(c);
		}
	
	}
	
	/**
	 * Orders rectangles top to bottom, then left to right at equal y.
	 */
	public static class RectangleComparator implements Comparator<Rectangle>
	{
		@Override
		public int compare(Rectangle cRect0, Rectangle cRect1)
		{
			if (cRect0.y == cRect1.y)
				return(cRect0.x - cRect1.x);
			else
				return(cRect0.y - cRect1.y);
		}
	}

	/**
	 * Negates the height-then-width difference so larger tiles sort first: heights 300 and 200 put
	 * the 300 tile first; at equal height, width 500 precedes 400.
	 */
	public static class TileComparator implements Comparator<IPlacementTile>
	{
		@Override
		public int compare(IPlacementTile tile0, IPlacementTile tile1)
		{
			IPlacementTile element0 = tile0;
			IPlacementTile element1 = tile1;
			int result = compareHeight(element0, element1);
			if (result == 0)
				result = compareWidth(element0, element1);
			if (result == 0)
				return(0);
			else if (result < 0)
				return(1);
			else if (result > 0)
				return(-1);
			else
				return(0);
		}
		
	    protected int compareHeight(IPlacementTile element0, IPlacementTile element1)
	    {
	        return((int) element0.getSize().getHeight() - (int) element1.getSize().getHeight());
	    }
	    
	    protected int compareWidth(IPlacementTile element0, IPlacementTile element1)
	    {
	        return((int) element0.getSize().getWidth() - (int) element1.getSize().getWidth());
	    }
	}	

}
