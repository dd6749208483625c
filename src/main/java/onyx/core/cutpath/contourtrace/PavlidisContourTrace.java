/*
 * Finds the outlines of non-black regions in a tiled image and turns each outline into a cut path
 * in millimetres. generate builds one TileTracker per tile, and each tracker scans its tile row by
 * row for an unvisited non-black pixel. From that pixel, scanLeft follows the outline, and
 * isValidPathPixel lets it cross into neighbouring tiles. The shared points set records every
 * pixel placed on a path, so no pixel starts a second path or is followed again. trim simplifies
 * each pixel list, and createCutPath closes and scales it; tile rasters are fetched on demand, and
 * a bounded active list drops the oldest ones.
 */
package onyx.core.cutpath.contourtrace;

import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.image.Raster;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.media.jai.PlanarImage;

import net.jcip.annotations.GuardedBy;

import onyx.core.cutfile.CutPath;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.Resolution;

/**
 * Pavlidis contour tracing over the tiles of a planar image. Every non-black
 * pixel is traced into a path, which is converted to a cut path in mm.
 */
public class PavlidisContourTrace implements IContourTrace
{
   /**
    * Background value: a pixel whose first band equals 0 is never part of a path, and other bands
    * are not compared.
    */
   static final int[] black = { 0 };
   PlanarImage image;
   Resolution res;
   int tilesX;
   int tilesY;

   /**
    * Maps tile grid coordinates, not pixel coordinates, to the tracker for that tile; generate
    * fills it.
    */
   protected HashMap<Point, TileTracker> map;
   /**
    * Stays null until generate runs, which is how getPaths decides whether to trace.
    */
   protected LinkedList<CutPath> paths;
   /**
    * Every pixel already placed on any path. It is shared by all trackers so an outline crossing a
    * tile edge is not traced again from the neighbouring tile, and generate never clears it.
    */
   protected HashSet<Point> points;
   /**
    * Number of trackers the active list holds before the oldest is unloaded.
    */
   private int MAX_ACTIVE_TILES = 30;
   @GuardedBy("activeLock")
   private LinkedList<TileTracker> active;
   private final Object activeLock = new Object();

   public PavlidisContourTrace()
   {
      this.map = new HashMap<Point, TileTracker>();
      this.points = new HashSet<Point>();
      this.active = new LinkedList<TileTracker>();
   }

   @Override
   public void setImage(PlanarImage image, Resolution resolution)
   {
      this.image = image;
      this.res = resolution;
   }

   @Override
   public LinkedList<CutPath> getPaths()
   {
      // A null list means generate has not run yet, and setImage must have supplied the image
      // before that.
      if (paths == null)
         generate();

      return paths;
   }

   @Override
   public void generate()
   {
      generate(null);
   }

   private void generate(Worker worker)
   {
      // map.put replaces any tracker left from an earlier run that has the same tile key.
      tilesX = image.getNumXTiles();
      tilesY = image.getNumYTiles();

      Point point;
      TileTracker tracker;
      for (int x = 0; x < tilesX; x++)
      {
         for (int y = 0; y < tilesY; y++)
         {
            point = new Point(x, y);
            tracker = new TileTracker(point);
            map.put(point, tracker);
         }
      }

      paths = new LinkedList<CutPath>();
      LinkedList<CutPath> tilePaths;
      int i = 0, size = map.size();

      // Trackers come out in HashMap order, not in row or column order of the tiles.
      for (TileTracker trk : map.values())
      {
         if (worker != null)
         {
            if (worker.checkTerminate())
            {
               // On termination every loaded raster is released, and paths keeps only the tiles
               // that were already finished.
               unloadAll();
               return;
            }

            // Sent before the tile is traced, so with 4 tiles the values are 0.25, 0.5, 0.75 and
            // 1.0.
            worker.sendStatus(new ContourTracePercentStatusMessage(++i / (double) size));
         }

         tilePaths = trk.generate(worker);

         // A tracker returns null when it is terminated mid-tile, and the partial paths of that
         // tile are dropped.
         if (tilePaths != null)
            paths.addAll(tilePaths);
      }
   }

   protected TileTracker getTracker(int x, int y)
   {
      // Takes tile grid coordinates, not pixel coordinates.
      return map.get(new Point(x, y));
   }

   public void performWork(Worker worker)
   {
      // Same as generate, but with cancellation checks and progress messages through the worker.
      generate(worker);
   }

   /**
    * Returns the three neighbours ahead of p0 for the given facing, ordered front-left, front,
    * front-right; for example, facing EAST gives top-right, right and bottom-right.
    */
   public PavlidisPoints getP1P2P3(Point p0, Facing facing)
   {
      Point p1 = null;
      Point p2 = null;
      Point p3 = null;

      if (facing == Facing.NORTH)
      {
         p1 = DirectionalPoint.TOP_LEFT.getPoint(p0);
         p2 = DirectionalPoint.TOP.getPoint(p0);
         p3 = DirectionalPoint.TOP_RIGHT.getPoint(p0);
      }
      else if (facing == Facing.SOUTH)
      {
         p1 = DirectionalPoint.BOTTOM_RIGHT.getPoint(p0);
         p2 = DirectionalPoint.BOTTOM.getPoint(p0);
         p3 = DirectionalPoint.BOTTOM_LEFT.getPoint(p0);
      }
      else if (facing == Facing.EAST)
      {
         p1 = DirectionalPoint.TOP_RIGHT.getPoint(p0);
         p2 = DirectionalPoint.RIGHT.getPoint(p0);
         p3 = DirectionalPoint.BOTTOM_RIGHT.getPoint(p0);
      }
      else
      {
         p1 = DirectionalPoint.BOTTOM_LEFT.getPoint(p0);
         p2 = DirectionalPoint.LEFT.getPoint(p0);
         p3 = DirectionalPoint.TOP_LEFT.getPoint(p0);
      }

      return new PavlidisPoints(p1, p2, p3);
   }

   /**
    * Returns the neighbour on the right-hand side of the facing: NORTH gives RIGHT, EAST gives
    * BOTTOM, SOUTH gives LEFT and WEST gives TOP.
    */
   public Point getRight(Point p0, Facing facing)
   {
      Point right = null;
      if (facing == Facing.NORTH)
      {
         right = DirectionalPoint.RIGHT.getPoint(p0);

      }
      else if (facing == Facing.SOUTH)
      {
         right = DirectionalPoint.LEFT.getPoint(p0);
      }
      else if (facing == Facing.EAST)
      {
         right = DirectionalPoint.BOTTOM.getPoint(p0);
      }
      else
      {
         right = DirectionalPoint.TOP.getPoint(p0);
      }

      return right;
   }

   public boolean isValidPathPixel(Point point)
   {
      // Asks the tracker of the tile that owns the pixel, which lets a trace run into neighbouring
      // tiles; a pixel whose tile has no tracker counts as not a path pixel.
      TileTracker tracker = getPointsTracker(point);
      if (tracker != null)
         return tracker.isPathPixel(point);
      else
         return false;
   }

   protected TileTracker getPointsTracker(Point p1)
   {
      // Converts pixel coordinates to tile grid coordinates with the image's tile layout; a
      // position outside the tile grid gives a key with no tracker, so null is returned.
      int x = image.XToTileX(p1.x);
      int y = image.YToTileY(p1.y);

      return map.get(new Point(x, y));
   }

   public void addPixelToPath(Point point, LinkedList<Point> list, boolean leadingEdge)
   {
      // The pixel is marked visited first, so later isValidPathPixel calls reject it. A copy is
      // stored, and the leading-edge pass prepends so that it extends the path backwards from its
      // start.
      getPointsTracker(point).setPathPixel(point);
      // add pixel to the path
      if (!leadingEdge)
         list.addLast(new Point(point));
      else
         list.addFirst(new Point(point));
   }

   /**
    * Adds the tracker to the "active" list. Once MAX_ACTIVE_TILES trackers are
    * active, the oldest one is unloaded, so only a fixed number of tile rasters
    * is kept in memory.
    */
   public void loadTileTracker(TileTracker tracker)
   {
      synchronized (activeLock)
      {
         // When 30 entries are present, the next load unloads the head entry first; that tracker
         // fetches its raster again the next time it is used.
         if (active.size() >= MAX_ACTIVE_TILES)
         {
            active.removeFirst().unload();
         }

         active.add(tracker);
      }
   }

   private void unloadAll()
   {
      synchronized (activeLock)
      {
         while (active.size() > 0)
            active.removeFirst().unload();
      }
   }

   public CutPath createCutPath(LinkedList<Point> list, Resolution res)
   {
      // The pixel list is simplified before it is closed and scaled.
      list = trim(list);
      LinkedList<Point> mmPoints = new LinkedList<Point>();
      // Ends that differ but lie less than 2 pixels apart are joined by repeating the first point;
      // for example, (10,10) and (11,11) are about 1.41 apart. Wider gaps stay open.
      if (!list.getFirst().equals(list.getLast()))
         if (list.getFirst().distance(list.getLast()) < 2)
            list.add(new Point(list.getFirst()));

      // Each pixel is scaled per axis through the resolution.
      for (Point pixelPoint : list)
         mmPoints.add(new Point(res.pixels2mmX(pixelPoint.x), res.pixels2mmY(pixelPoint.y)));

      return CutPath.createPath(mmPoints);
   }

   public LinkedList<Point> trim(LinkedList<Point> list)
   {
      if (list == null)
         return null;

      // Works on a copy, so the caller's list is left unchanged.
      list = new LinkedList<Point>(list);
      LinkedList<Point> smallerList = new LinkedList<Point>();

      // merge runs of collinear points into a single segment
      Point start;
      Point potentialEnd;
      LinkedList<Point> interiorPoints = new LinkedList<Point>();

      start = null;
      // First pass: starting from a vertex, it keeps absorbing following points while every point
      // in between stays collinear, and the last absorbed point becomes the next vertex.
      while (list.size() > 1)
      {
         if (start == null)
         {
            start = list.removeFirst();
            smallerList.add(start);
         }

         if (interiorPoints.size() == 0)
         {
            interiorPoints.add(list.removeFirst());
         }

         while (list.size() > 0)
         {
            potentialEnd = list.peek();

            // ptLineDist measures to the infinite line through start and candidate. So from (0,0)
            // with interior (1,0), candidate (2,0) is absorbed, (3,1) is not, and (2,0) becomes
            // the next vertex.
            if (getMaxPointDistanceFromLine(start, interiorPoints, potentialEnd) == 0.0)
               interiorPoints.add(list.removeFirst());
            else
               break;
         }

         smallerList.add(interiorPoints.getLast());
         start = interiorPoints.getLast();
         interiorPoints.clear();
      }

      // The single point left when the loop stops is kept as the final vertex.
      while (list.size() > 0)
         smallerList.add(list.removeFirst());

      list = smallerList;
      smallerList = new LinkedList<Point>();

      // Second pass: when the point two ahead lies less than 2 pixels from the current one, the
      // point between them is dropped; points left once three or fewer remain are copied as they
      // are.
      while (list.size() > 3)
      {
         Point a, b;
         a = list.get(0);
         b = list.get(2);

         if (a.distance(b) < 2)
         {
            smallerList.add(list.removeFirst());
            list.removeFirst();
            smallerList.add(list.getFirst());
         }
         else
         {
            smallerList.add(list.removeFirst());
         }
      }

      while (list.size() > 0)
         smallerList.add(list.removeFirst());

      return smallerList;
   }

   /**
    * Largest perpendicular distance from any interior point to the infinite line through a and b;
    * 0 for an empty list, which trim reads as collinear.
    */
   public double getMaxPointDistanceFromLine(Point a, LinkedList<Point> interiorPoints, Point b)
   {
      Line2D aLine = new Line2D.Double(a, b);

      double maxDist = 0;

      for (Point p : interiorPoints)
      {
         maxDist = Math.max(maxDist, aLine.ptLineDist(p));
      }

      return maxDist;
   }

   public enum Facing
   {
      NORTH, SOUTH, EAST, WEST;
   }

   /**
    * Tracks one tile: its raster, its pixel bounds and a scan cursor that resumes where the
    * previous start search stopped.
    */
   public class TileTracker
   {
      Point tileLoc;
      /**
       * Null while unloaded; load fetches it again from the image.
       */
      Raster raster;
      /**
       * True while generate runs on this tile; load then skips the active list.
       */
      boolean isGenerating;
      Point position;
      /**
       * Pixel bounds of the tile, set in generate; max is min plus width or height and is
       * exclusive.
       */
      Point min, max;

      public TileTracker(Point tileLoc)
      {
         this.isGenerating = false;
         this.tileLoc = tileLoc;
      }

      public void load()
      {
         // Loads outside generate go through the active list so that they can be evicted later.
         if (!isGenerating)
            loadTileTracker(this);

         if (raster == null)
            raster = image.getTile(tileLoc.x, tileLoc.y);
      }

      public void unload()
      {
         if (raster != null)
            raster = null;
      }

      final LinkedList<CutPath> generate(Worker worker)
      {
         // load runs before isGenerating is set, so this tile does enter the active list and can
         // be evicted while tracing; isPathPixel loads it again when needed.
         load();

         min = new Point(raster.getMinX(), raster.getMinY());
         max = new Point(raster.getMinX() + raster.getWidth(), raster.getMinY() + raster.getHeight());
         this.position = new Point(min.x, min.y);
         isGenerating = true;
         LinkedList<CutPath> paths = new LinkedList<CutPath>();

         CutPath path;
         LinkedList<Point> list;

         // findStart resumes from position, and every traced pixel is in points, so each round
         // either finds a new start or ends the tile.
         while ((position = findStart()) != null)
         {
            if (worker != null)
            {
               if (worker != null && worker.checkTerminate())
               {
                  paths = null;
                  break;
               }
            }

            list = new LinkedList<Point>();
            // The start is marked visited before tracing, so neither pass can step back onto it;
            // scanLeft detects the return to it separately.
            points.add(new Point(position));
            list.addFirst(new Point(position));
            // trace from the start pixel, appending to the end of the path
            scanLeft(list, position, false);

            // if the path is not closed, trace again from the start, prepending
            if (!list.getFirst().equals(list.getLast()))
               scanLeft(list, position, true);

            path = createCutPath(list, res);
            if (path != null)
               paths.add(path);
         }

         // The tile's raster is released once all its starts are used up.
         unload();
         isGenerating = false;

         return paths;
      }

      /**
       * Row-major scan from the cursor to the tile's bottom-right. The cursor stays on a hit, and
       * the hit is skipped later because it is then marked visited.
       */
      public Point findStart()
      {
         while (position.y < max.y)
         {
            while (position.x < max.x)
            {
               if (isPathPixel(position))
               {
                  return new Point(position);
               }

               position.x += 1;
            }

            position.x = min.x;
            position.y += 1;
         }

         return null;
      }

      /**
       * Follows the outline from start facing EAST, trying front-left, then front, then
       * front-right, so the trace hugs its left side. Only unvisited pixels qualify, so no pixel
       * is stepped on twice.
       */
      public LinkedList<Point> scanLeft(LinkedList<Point> points, Point start, boolean clockwiseDirection)
      {
         load();

         Point current;
         current = new Point(start);
         Facing facing = Facing.EAST;
         PavlidisPoints triplet;
         int scansRemaining = 0;
         Point right;
         while (true)
         {

            triplet = getP1P2P3(current, facing);
            if (triplet.p1 != null && isValidPathPixel(triplet.p1))
            {
               // The front pixel is also added when it is present, so the diagonal step to
               // front-left leaves no gap.
               if (isValidPathPixel(triplet.p2))
               {
                  addPixelToPath(triplet.p2, points, clockwiseDirection);
               }

               addPixelToPath(triplet.p1, points, clockwiseDirection);

               current = triplet.p1;
               facing = rotate90CounterClockwise(facing);
               scansRemaining = 0;
            }

            else if (triplet.p2 != null && isValidPathPixel(triplet.p2))
            {
               addPixelToPath(triplet.p2, points, clockwiseDirection);
               current = triplet.p2;
               scansRemaining = 0;
            }
            else if (triplet.p3 != null && isValidPathPixel(triplet.p3))
            {
               right = getRight(current, facing);

               // To stay on the line, add right
               if (isValidPathPixel(right))
               {
                  // The right neighbour fills the gap of the diagonal step to front-right.
                  addPixelToPath(right, points, clockwiseDirection);
               }

               addPixelToPath(triplet.p3, points, clockwiseDirection);
               current = triplet.p3;
               scansRemaining = 0;
            }
            else
            {
               // Four facings with nothing ahead end the trace; the fourth facing is tested for
               // pixels but not for the start.
               if (scansRemaining == 3)
               {
                  break;
               }
               // back next to the start pixel: close the path
               else if ((triplet.p1 != null && triplet.p1.equals(start))
                        || (triplet.p2 != null && triplet.p2.equals(start))
                        || (triplet.p3 != null && triplet.p3.equals(start)))
               {
                  addPixelToPath(start, points, clockwiseDirection);
                  break;
               }
               else
               {
                  // After an empty look the facing turns clockwise, so after EAST the next look is
                  // SOUTH.
                  facing = rotate90Clockwise(facing);
                  scansRemaining += 1;
               }
            }
         }

         // Outside generate the tile is released again afterwards.
         if (!isGenerating)
            unload();

         return points;
      }

      /**
       * A pixel is on a path when it lies in this raster, is not yet visited and its first band is
       * not 0.
       */
      public boolean isPathPixel(Point point)
      {
         load();

         int[] pixel = new int[1];

         try
         {
            // Coordinates outside this raster make getPixel throw, which is read as not a path
            // pixel.
            raster.getPixel(point.x, point.y, pixel);
         }
         catch (ArrayIndexOutOfBoundsException e)
         {
            return false;
         }

         if (points.contains(point) || pixelsEqual(pixel, PavlidisContourTrace.black))
            return false;

         return true;
      }

      public void setPathPixel(Point point)
      {
         // Records the pixel in the set shared by all trackers, not per tile.
         points.add(point);
      }

      public boolean pixelsEqual(int[] pixel, int[] gray)
      {
         // Compares the first band only.
         if (pixel[0] != gray[0])
            return false;
         else
            return true;
      }

      /**
       * Picks the neighbouring tile's tracker from where the point lies relative to this tile's
       * bounds, testing diagonals first; it returns null when the point is inside the bounds or
       * that tile has no tracker.
       */
      public TileTracker getRelativeTileTracker(Point point)
      {
         TileTracker relativeTracker;

         if (point.x < min.x && point.y < min.y)
         {
            relativeTracker = map.get(new Point(tileLoc.x - 1, tileLoc.y - 1));
         }
         else if (point.x < min.x && point.y > max.y)
         {
            relativeTracker = map.get(new Point(tileLoc.x - 1, tileLoc.y + 1));
         }
         else if (point.x < min.x)
         {
            relativeTracker = map.get(new Point(tileLoc.x - 1, tileLoc.y));
         }
         else if (point.x > max.x && point.y < min.y)
         {
            relativeTracker = map.get(new Point(tileLoc.x + 1, tileLoc.y - 1));
         }
         else if (point.x > max.x && point.y > max.y)
         {
            relativeTracker = map.get(new Point(tileLoc.x + 1, tileLoc.y + 1));
         }
         else if (point.x > max.x)
         {
            relativeTracker = map.get(new Point(tileLoc.x + 1, tileLoc.y));
         }
         else if (point.y < min.y)
         {
            relativeTracker = map.get(new Point(tileLoc.x, tileLoc.y - 1));
         }
         else if (point.y > max.y)
         {
            relativeTracker = map.get(new Point(tileLoc.x, tileLoc.y + 1));
         }

         else
         {
            // point is still in this tile.
            relativeTracker = null;
         }

         return relativeTracker;
      }

      /**
       * Cycles NORTH, EAST, SOUTH, WEST, then back to NORTH.
       */
      public Facing rotate90Clockwise(Facing facing)
      {
         Facing returnFacing = null;
         if (facing == Facing.NORTH)
         {
            returnFacing = Facing.EAST;
         }
         else if (facing == Facing.EAST)
         {
            returnFacing = Facing.SOUTH;
         }
         else if (facing == Facing.SOUTH)
         {
            returnFacing = Facing.WEST;
         }
         else
         {
            returnFacing = Facing.NORTH;
         }

         return returnFacing;
      }

      /**
       * Cycles NORTH, WEST, SOUTH, EAST, then back to NORTH.
       */
      public Facing rotate90CounterClockwise(Facing facing)
      {
         Facing returnFacing = null;
         if (facing == Facing.NORTH)
         {
            returnFacing = Facing.WEST;
         }
         else if (facing == Facing.EAST)
         {
            returnFacing = Facing.NORTH;
         }
         else if (facing == Facing.SOUTH)
         {
            returnFacing = Facing.EAST;
         }
         else
         {
            returnFacing = Facing.SOUTH;
         }

         return returnFacing;
      }
   }
}
