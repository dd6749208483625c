package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The compute placement algorithm.
 * This is a utility class for placing, collecting, and scoring placeable objects.
 * The PlacementStrategy objects will Call this class's methods whenever they
 * need something to be placed somewhere in the given placement area.
 */
public class BasicPlacement implements IPlacement
{

    /**
     * Attempts to place the given tile in the container.  Returns true if it
     * manages to do so, otherwise returns false.
     *
     * @param container
     * @param tile
     * @return
     */
  public boolean place(IPlacementContainer container, int page, IPlacementTile tile)
  {
    // Only the first placement area of the page is used; any further areas in the list are ignored
    // by every method here.
    ArrayList placedTiles = container.getAllPlacementTiles(page);
    ArrayList placementAreas = container.getPlacementArea(page);
    Rectangle largestSpace = null;

    // look for areas that are large enough to place the tile:
    Rectangle sourceArea = (Rectangle) placementAreas.get(0);
    if (sourceArea == null)
    {
      return false;
    }
    // Snapping rounds up, so on an unaligned area origin the start point lands inside the area,
    // e.g. x=5 with increment 10 becomes 10.
    Point startPoint = snapTo(container, sourceArea.getLocation());
    // this agreement lets us know the container is completely empty.
    // we should place this with the start point in the top left corner
    if (placedTiles.size() == 0)
    {
      // When the page is empty the tile goes to the area's snapped corner; if that fails, the
      // general search below still runs.
      if (place(container, page, tile, startPoint))
      {
        return true;
      }
    }
    ArrayList rectsToSort = getAllRectangles(container, page, sourceArea);
    // Free rectangles are tried top to bottom, then left to right, so the first fitting one
    // nearest the top left wins.
    Collections.sort(rectsToSort, new BasicPlacement$RectangleComparator());

    Iterator i = rectsToSort.iterator();
    while (i.hasNext())
    {
      Rectangle r = (Rectangle) i.next();
      //emake sure the rectangle can at least contain the object.
      if (r.width >= tile.getSize().width && r.height >= tile.getSize().height)
      {
        // if we managed to place the tile at this point then return.
        if (place(container, page, tile, r.getLocation()))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Places the tile at or near startPoint. A tile whose stored location is not (0,0) keeps that
   * location, but only after a nearby spot has been found valid.
   */
  public boolean place(IPlacementContainer container, int page, IPlacementTile tile, Point startPoint)
  {
    Rectangle tileRect = getRectangle(container, page, tile, startPoint);

    if (tileRect != null && isPlaceable(container, page, tile, tileRect.getLocation()))
    {
      PlacementLocation location = tile.getPlacement();

      // Make sure the tile is only placed by this algorithm if it wasn't already placed
      // somewhere else by the user:
      if (location.getX() == 0 && location.getY() == 0)
      {
        container.setTilePlacement(tile, new PlacementLocation(page, tileRect.getLocation()));
      }
      else
      {
        container.setTilePlacement(tile, new PlacementLocation(page, location.getX(), location.getY()));
      }
      // return true
      return true;
    }
    // if all placement attempts fail, return false.
    return false;
  }

  /**
   * isPlaceable checks if the specified point can be used as a top-left corner
   * of the the tile.
   * It checks for obstacles, available space, whether the material can be
   * placed at the spot.
   * It checks if the modules of the tile are not colliding with other tiles.
   */
  public boolean isPlaceable(IPlacementContainer container, int page, IPlacementTile modToBePlaced, Point drop)
  {
    // The bounds test uses the bare tile size, while the collision test below uses the size grown
    // by the spacing on every side.
    ArrayList placementAreas = container.getPlacementArea(page);
    // Get the first rectangle:
    Rectangle placeableBounds = (Rectangle) placementAreas.get(0);

    // check if tile is within the bounds of the first defined placement rectangle.
    if (drop.x + modToBePlaced.getSize().getWidth() > placeableBounds.x + placeableBounds.width ||
      drop.y + modToBePlaced.getSize().getHeight() > placeableBounds.y + placeableBounds.height ||
      drop.x < placeableBounds.x ||
      drop.y < placeableBounds.y)
    {
      return false;
    }

    int HorzSize = container.getHorizontalSpaceBetweenTiles();
    int VertSize = container.getVerticalSpaceBetweenTiles();

    Rectangle tileRect = new Rectangle();
    // The rectangle is grown by the spacing on all sides, e.g. a 100x50 tile at (20,30) with
    // spacing 5 and 4 is tested as (15,26) 110x58.
    tileRect.x = drop.x - HorzSize;
    tileRect.y = drop.y - VertSize;
    tileRect.width = modToBePlaced.getSize().width + 2 * HorzSize;
    tileRect.height = modToBePlaced.getSize().height + 2 * VertSize;

    // Check if tile is allowed to overlap, 
    if (modToBePlaced.isAbleToOverlap())
    {
      return true;
    }
    // Make sure that this rectangle doesn't intersect with any other tiles.
    else if (!isChildInRectangle(container, page, modToBePlaced, tileRect))
    {
      return true;
    }

    return false;
  }

  /**
   * Returns a Rectangle representing the locatin where the given aTile 
   * could be placed.
   * 
   *
   * @param goalPosition
   * @param placeElement
   * @return
   */
  public Rectangle getRectangle(IPlacementContainer container, int page, IPlacementTile placeElement, Point goalPosition)
  {
    // Placement falls back through four stages: the snapped goal, the goal clamped into bounds,
    // points next to colliding tiles, and finally the largest free area. Null means all of them
    // failed.
    Rectangle dropRect = new Rectangle(new Point(0, 0), placeElement.getSize());

    // snap goal Position to grid:
    Point snappedGoalPosition = snapTo(container, goalPosition);
    // ask if that space is fine (if it is, use it)
    // returns true if placeable, false if not.
    if (isPlaceable(container, page, placeElement, snappedGoalPosition))
    {
      // then set dropRect location to the snapped goal position.
      dropRect.setLocation(snappedGoalPosition);
      return dropRect;
    }
    // otherwise we need to move the goal Position into valid area of the
    // placementRectangle.
    else
    {
      Rectangle placeableBounds = container.getPlacementArea(page).get(0);
      boolean tmpPointChanged = false;
      int tmpX = (int) goalPosition.getX();
      int tmpY = (int) goalPosition.getY();
      int aTileWidth = (int) placeElement.getSize().getWidth();
      int aTileHeight = (int) placeElement.getSize().getHeight();

      // Clamping moves the point just enough to fit, e.g. bounds x 0..200, tile width 50, x=180
      // becomes 150; a tile wider than the bounds gets a negative offset.
      if (tmpX < placeableBounds.x)
      {
        tmpX = placeableBounds.x;
        tmpPointChanged = true;
      }
      else if (tmpX + aTileWidth > placeableBounds.width + placeableBounds.x)
      {
        tmpX = placeableBounds.width + placeableBounds.x - aTileWidth;
        tmpPointChanged = true;
      }
      if (tmpY < placeableBounds.y)
      {
        tmpY = placeableBounds.y;
        tmpPointChanged = true;
      }
      else if (tmpY + aTileHeight > placeableBounds.height + placeableBounds.y)
      {
        tmpY = placeableBounds.height + placeableBounds.y - aTileHeight;
        tmpPointChanged = true;
      }
      // If the point has been changed then we now know that the goal position is out of bounds.
      Point boundedPoint = new Point(tmpX, tmpY);
      // Snapping after clamping rounds up and may push the tile back outside the bounds, so the
      // result is checked again.
      Point snappedBoundedPoint = snapTo(container, boundedPoint);
      // An unchanged point was already rejected once as the snapped goal, so the clamped try only
      // counts when clamping moved it.
      if (tmpPointChanged && isPlaceable(container, page, placeElement, snappedBoundedPoint))
      {
        dropRect.setLocation(snappedBoundedPoint);
        return dropRect;
      }
      else
      {
        // We need to check if the chosen element is conflicting with another one
        IPlacementTile[] items = getChildrenInRectangle(container, page, adjustForSpacing(container, new Rectangle(snappedBoundedPoint, placeElement.getSize())));
        if (items != null && items.length != 0)
        {
          ArrayList potentialPoints = new ArrayList();

          for (IPlacementTile s : items)
          {
            if (s != placeElement)
            {
              // This call takes the whole items array, so it runs once per other tile and adds the
              // same points each time; order follows the sort inside each batch.
              potentialPoints.addAll(getConflictFixPoints(container, page, placeElement, snappedBoundedPoint, items));
            }
          }
          if (potentialPoints.size() > 0)
          {
            for (Point p : (ArrayList<Point>) potentialPoints)
            {
              Point currentPoint = snapTo(container, p);
              if (isPlaceable(container, page, placeElement, currentPoint))
              {
                dropRect.setLocation(currentPoint);
                return dropRect;
              }
            }
          }
        }
        // if all else fails:
        Rectangle largestRect = getLargestArea(container, page, placeableBounds, placeElement.getSize());
        if (largestRect != null && isPlaceable(container, page, placeElement, largestRect.getLocation()))
        {
          dropRect.setLocation(largestRect.getLocation());
          return dropRect;
        }
        else
        {
          return null;
        }
      }
    }
  }

  /**
   * Returns the largest rectangular area still availble in the specified
   * area.
   * @param container
   * @param page
   * @param area
   * @param preferredSize
   * @return
   */
  private Rectangle getLargestArea(IPlacementContainer container, int page, Rectangle area, Dimension preferredSize)
  {
    if (area == null)
    {
      ArrayList placeableAreas = container.getPlacementArea(page);
      area = (Rectangle) placeableAreas.get(0);
    }
    ArrayList rectsToSort = getAllRectangles(container, page, area);
    // Sorted in descending order by the area each rectangle keeps once cut to the tile's aspect
    // ratio, so the first one best fits the tile's shape.
    Collections.sort(rectsToSort, new BasicPlacement$RectangleSizeRatioComparator(preferredSize, true));

    if (rectsToSort.size() > 0)
    {
      return (Rectangle) rectsToSort.get(0);
    }
    return null;
  }

  /**
   * Bounding box of all tiles on the page, always stretched to include the area's top left corner.
   * An empty page gives a zero-size box at that corner.
   */
  private Rectangle getTileBoundingBox(IPlacementContainer container, int page)
  {
    ArrayList placedTiles = container.getAllPlacementTiles(page);

    ArrayList iArea = container.getPlacementArea(page);
    Rectangle wholeAreaRect = (Rectangle) iArea.get(0);

    if (placedTiles.size() == 0)
    {
      return new Rectangle(wholeAreaRect.x, wholeAreaRect.y, 0, 0);
    }

    int minX, minY;
    int maxX, maxY;

    minX = wholeAreaRect.x;
    minY = wholeAreaRect.y;
    maxX = wholeAreaRect.x;
    maxY = wholeAreaRect.y;

    Iterator i = container.getAllPlacementTiles(page).iterator();
    while (i.hasNext())
    {
      IPlacementTile cTile = (IPlacementTile) i.next();
      Rectangle cArea = cTile.getArea();

      minX = Math.min(minX, cArea.x);
      minY = Math.min(minY, cArea.y);
      maxX = Math.max(maxX, cArea.x + cArea.width);
      maxY = Math.max(maxY, cArea.y + cArea.height);
    }
    return new Rectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * This uses the vertical and horizontal point increment amounts to snap the
   * placement of components so that they "sort-of line up"
   *
   * @param container
   * @param pointToSnap
   * @return
   */
  private Point snapTo(IPlacementContainer container, Point pointToSnap)
  {
    // Coordinates round up to the next multiple of the increment, e.g. 23 with increment 10 gives
    // 30; an increment of 0 turns snapping off.
    int toReturnX, toReturnY;

    // Horizontal Snapping:
    if (container.getHorizontalIncrement() != 0)
    {
      // Java's % keeps the sign of the dividend, so negative coordinates round toward zero, e.g.
      // -23 with increment 10 gives -20.
      int remainder = pointToSnap.x % container.getHorizontalIncrement();
      if (remainder != 0)
      {
        toReturnX = pointToSnap.x - remainder + container.getHorizontalIncrement();
      }
      else
      {
        toReturnX = pointToSnap.x;
      }
    }
    else
    {
      toReturnX = pointToSnap.x;
    }

    // Vertical Snapping:
    if (container.getVerticalIncrement() != 0)
    {
      int remainder = pointToSnap.y % container.getVerticalIncrement();
      if (remainder != 0)
      {
        toReturnY = pointToSnap.y - remainder + container.getVerticalIncrement();
      }
      else
      {
        toReturnY = pointToSnap.y;
      }
    }
    else
    {
      toReturnY = pointToSnap.y;
    }

    return new Point(toReturnX, toReturnY);

  }

  /**
   * Checks if a given area intersects with any of the 
   * rectangles in the given PlacementContainer.
   *
   * @param container
   * @param rect
   * @return
   */
  private boolean isChildInRectangle(IPlacementContainer container, int page, IPlacementTile modToBePlaced, Rectangle rect)
  {
    ArrayList allTiles = container.getAllPlacementTiles(page);

    for (Iterator child = allTiles.iterator(); child.hasNext();)
    {
      IPlacementTile aTile = (IPlacementTile) child.next();
      // Tiles are compared by reference so the tile being moved never collides with itself;
      // passing null tests against every tile.
      if (aTile != modToBePlaced)
      {
        if (aTile.getArea().intersects(rect))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * This method returns a list of children of the given container that
   * overlap with the specified rectangle.  
   *
   * @param container
   * @param rect
   * @return
   */
  private IPlacementTile[] getChildrenInRectangle(IPlacementContainer container, int page, Rectangle rect)
  {
    ArrayList allTiles = container.getAllPlacementTiles(page);
    ArrayList elementList = new ArrayList();

    try
    {
      for (Iterator child = allTiles.iterator(); child.hasNext();)
      {
        IPlacementTile aTile = (IPlacementTile) child.next();
        // Unlike isChildInRectangle, this includes the tile being placed, so callers must skip it
        // themselves.
        if (aTile.getArea().intersects(rect))
        {
          elementList.add(aTile);
        }
      }

      IPlacementTile[] childArray = new IPlacementTile[elementList.size()];
      for (int i = 0; i < childArray.length; i++)
      {
        childArray[i] = (IPlacementTile) elementList.get(i);
      }

      return childArray;
    }
    catch (NullPointerException E)
    {
      return null;
    }
  }

  /**
   * Adjusts the given rectangle for the spacing values from the
   * IPlacementContainer in terms of vertical and horizontal spacing.
   *
   * For example, if you pass in a rectangle that is 100 x 100 with a point
   * x = 0, y = 0 then it will scale by the container's horizontal
   * spacing values and return a rect with x = -horizontalSpacing, y = -verticalSpacing,
   * width = 2 * horizontalSpacing + 100, height = 2 * verticalSpacing + 100;
   * @param container
   * @param rect
   * @return
   */
  private Rectangle adjustForSpacing(IPlacementContainer container, Rectangle rect)
  {
    Rectangle result = new Rectangle();

    int HorzSize = container.getHorizontalSpaceBetweenTiles();
    int VertSize = container.getVerticalSpaceBetweenTiles();

    result.x = rect.x - HorzSize;
    result.y = rect.y - VertSize;
    result.width = rect.width + 2 * HorzSize;
    result.height = rect.height + 2 * VertSize;

    return result;
  }

  /**
   *  Returns the points directly adjacent to the conflicting tiles where the
   *  given placeElement can be placed, sorted by their distance from the
   *  goalPoint.
   *
   * @param container
   * @param page
   * @param placeElement
   * @param goalPoint
   * @param possibleIntersects
   * @return
   */
  protected ArrayList<Point> getConflictFixPoints(IPlacementContainer container, int page, IPlacementTile placeElement, Point goalPoint, IPlacementTile[] possibleIntersects)
  {
    // The candidate coordinates from all conflicts are crossed into a grid, so an x from one
    // conflict can pair with a y from another.
    Set xPoints = new HashSet();
    Set yPoints = new HashSet();
    ArrayList conflictPoints = new ArrayList();
    ArrayList potentialPoints = new ArrayList();

    for (IPlacementTile r : possibleIntersects)
    {
      if (r != placeElement)
      {
        conflictPoints.addAll(getConflictPoints(container, placeElement, new Rectangle(goalPoint, placeElement.getSize()), r.getArea()));
      }
    }

    for (Point p : (ArrayList<Point>) conflictPoints)
    {
      xPoints.add(p.x);
      yPoints.add(p.y);
    }

    Point currentPoint = new Point();
    for (Integer xVal : (Set<Integer>) xPoints)
    {
      for (Integer yVal : (Set<Integer>) yPoints)
      {
        // The same Point is reused for every probe; only accepted points are copied into the
        // result.
        currentPoint.x = xVal;
        currentPoint.y = yVal;
        if (isPlaceable(container, page, placeElement, currentPoint))
        {
          potentialPoints.add(new Point(currentPoint));
        }
      }
    }

    Collections.sort(potentialPoints, new BasicPlacement$PointComparator(goalPoint, placeElement.getSize()));

    return potentialPoints;
  }

  /**
   * Returns up to four points where the given modToBePlaced could be placed
   * directly around the conflict to avoid conflict.
   * @param modToBePlaced
   * @param goalRect
   * @param conflictArea
   * @return
   */
  protected ArrayList<Point> getConflictPoints(IPlacementContainer container, IPlacementTile modToBePlaced, Rectangle goalRect, Rectangle conflictArea)
  {
    ArrayList resultPoints = new ArrayList();
    int HorzSize = container.getHorizontalSpaceBetweenTiles();
    int VertSize = container.getVerticalSpaceBetweenTiles();
    Point newPoint;

    // We can if possible put the modToBePlaced so that its bottom left corner is higher than the
    // conflictArea
    newPoint = new Point(goalRect.x, conflictArea.y - goalRect.height - VertSize);
    resultPoints.add(newPoint);

    // We can if possible put the modToBePlaced so that its top left corner is below the
    // conflictArea
    newPoint = new Point(goalRect.x, conflictArea.y + conflictArea.height + VertSize);
    resultPoints.add(newPoint);

    // We can if possible put the modToBePlaced so that its top left corner is right to the
    // conflictArea
    newPoint = new Point(conflictArea.x + conflictArea.width + HorzSize, goalRect.y);
    resultPoints.add(newPoint);

    // We can if possible put the modToBePlaced so that its top right corner is left to the
    // conflictArea
    newPoint = new Point(conflictArea.x - goalRect.width - HorzSize, goalRect.y);
    resultPoints.add(newPoint);

    return resultPoints;

  } //getConflictPoints

  /**
   * Returns an ArrayList of Rect objects representing the rectangular areas
   * within the given subContainer that are unpopulated by other containers.
   * It should be noted that a tile can only be tested against the returned
   * rectangles in the given container, if it can fit, the test tile may still
   * overlap or bridge two or more rectangles (this is not a simple placement
   * algorithm).
   *
   * @param container
   * @return
   */
  private ArrayList<Rectangle> getAllRectangles(IPlacementContainer container, int page, Rectangle subContainer)
  {
    if (subContainer == null)
    {
      ArrayList placeableAreas = container.getPlacementArea(page);
      subContainer = (Rectangle) placeableAreas.get(0);
    }

    // Get All Placed Tiles:
    ArrayList placedTiles = container.getAllPlacementTiles(page);

    ArrayList result = new ArrayList();

    if (placedTiles.size() > 0)
    {
      // The split starts from the first tile in the page's list only; getRects reaches the rest
      // through recursion.
      result = getRects(container, page, subContainer, ((IPlacementTile) placedTiles.get(0)).getArea());
    }
    else
    {
      result.add(subContainer);
    }
    return result;
  }

  /**
   * Returns an ArrayList of Rect objects representing the rectangular areas
   * within the defined mainRect that are unpopulated by other containers.
   * It should be noted that a tile can only be tested against the returned
   * rectangles in the given container, if it can fit, the test tile may still
   * overlap or bridge two or more rectangles (this is not a simple placement
   * algorithm).
   *
   * @param mainRect
   * @param conflictRect
   */
  private ArrayList<Rectangle> getRects(IPlacementContainer container, int page, Rectangle mainRect, Rectangle conflictRect)
  {
    ArrayList toReturn = new ArrayList();

    if (conflictRect == null)
    {
      toReturn.add(mainRect);
      return toReturn;
    }

    // top left vertical movement section
    Rectangle quadrant1 = new Rectangle(mainRect.x, mainRect.y, mainRect.width,
      conflictRect.y - mainRect.y);
    // Pieces not larger than MIN_PLACEMENT_AREA in both dimensions are dropped, as are pieces of
    // zero or negative size when the conflict reaches past the edge.
    if (quadrant1.width > MIN_PLACEMENT_AREA.width && quadrant1.height > MIN_PLACEMENT_AREA.height)
    {
      // An occupied piece is split again around just one of its tiles, so the recursion ends when
      // the pieces become free or too small.
      if (isChildInRectangle(container, page, null, quadrant1))
      {
        IPlacementTile[] existingTiles = getChildrenInRectangle(container, page, quadrant1);
        if (existingTiles != null && existingTiles.length > 0)
        {
          toReturn.addAll(getRects(container, page, quadrant1, existingTiles[0].getArea()));
        }
      }
      else
      {
        toReturn.add(quadrant1);
      }
    }

    // top left horizontal section
    Rectangle quadrant2 = new Rectangle(mainRect.x, mainRect.y, conflictRect.x - mainRect.x, mainRect.height);
    if (quadrant2.width > MIN_PLACEMENT_AREA.width && quadrant2.height > MIN_PLACEMENT_AREA.height)
    {
      if (isChildInRectangle(container, page, null, quadrant2))
      {
        IPlacementTile[] existingTiles = getChildrenInRectangle(container, page, quadrant2);
        if (existingTiles != null && existingTiles.length > 0)
        {
          toReturn.addAll(getRects(container, page, quadrant2, existingTiles[0].getArea()));
        }
      }
      else
      {
        toReturn.add(quadrant2);
      }
    }

    // top right horizontal section
    Rectangle quadrant3 = new Rectangle(conflictRect.x + conflictRect.width, mainRect.y,
      mainRect.x + mainRect.width - conflictRect.x - conflictRect.width, mainRect.height);
    if (quadrant3.width > MIN_PLACEMENT_AREA.width && quadrant3.height > MIN_PLACEMENT_AREA.height)
    {
      if (isChildInRectangle(container, page, null, quadrant3))
      {
        IPlacementTile[] existingTiles = getChildrenInRectangle(container, page, quadrant3);
        if (existingTiles != null && existingTiles.length > 0)
        {
          toReturn.addAll(getRects(container, page, quadrant3, existingTiles[0].getArea()));
        }
      }
      else
      {
        toReturn.add(quadrant3);
      }
    }

    // bottom left vertical section
    Rectangle quadrant4 = new Rectangle(mainRect.x, conflictRect.y + conflictRect.height,
      mainRect.width, mainRect.y + mainRect.height - conflictRect.y - conflictRect.height);
    if (quadrant4.width > MIN_PLACEMENT_AREA.width && quadrant4.height > MIN_PLACEMENT_AREA.height)
    {
      if (isChildInRectangle(container, page, null, quadrant4))
      {
        IPlacementTile[] existingTiles = getChildrenInRectangle(container, page, quadrant4);
        if (existingTiles != null && existingTiles.length > 0)
        {
          toReturn.addAll(getRects(container, page, quadrant4, existingTiles[0].getArea()));
        }
      }
      else
      {
        toReturn.add(quadrant4);
      }
    }

    return toReturn;

  } //getRects
}
