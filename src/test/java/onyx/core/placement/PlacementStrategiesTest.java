package onyx.core.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import onyx.core.placement.IPlacementStrategy.PlacementStrategy;
import onyx.core.placement.bestfit.IBestFitPlaceable;
import onyx.core.source.ISource;
import onyx.core.source.ISourceTile;
import onyx.framework.utils.Resolution;

import org.junit.jupiter.api.Test;

/**
 * Runs the placement strategies (auto, best fit, centre, point) on pages and tiles made here and
 * checks where the tiles land.
 */
class PlacementStrategiesTest
{
    /** Tile for the strategies; also packable by BestFit (no rotation). */
    static class TestTile implements IPlacementTile, IBestFitPlaceable
    {
        final Dimension size;
        /**
         * Page -1 marks a tile not placed yet; getAllPlacementTiles(page) picks tiles by this
         * page.
         */
        PlacementLocation placement = new PlacementLocation(-1, new Point(0, 0));
        Point location = new Point();
        Point best;

        TestTile(int w, int h)
        {
            size = new Dimension(w, h);
        }

        public PlacementLocation getPlacement() { return placement; }
        public void setPlacement(PlacementLocation p) { placement = p; }
        /**
         * Returns a copy, so changing it leaves the tile's size alone.
         */
        public Dimension getSize() { return new Dimension(size); }
        public Rectangle getArea() { return new Rectangle(placement.getLocation(), size); }
        public boolean isAbleToOverlap() { return false; }
        public int width() { return size.width; }
        public int height() { return size.height; }
        public int area() { return size.width * size.height; }
        /**
         * The tile never rotates, so this value is never used to turn it.
         */
        public int rotatedWidth() { return size.height; }
        public boolean isRotatable() { return false; }
        public boolean tryRotate(int width) { return false; }
        public void dontAllowRotate() { }
        public Dimension dimensions() { return getSize(); }
        public Point getLocation() { return new Point(location); }
        public void setLocation(Point p) { location = new Point(p); }
        /**
         * Bottom edge of the tile at its current trial location.
         */
        public int getPlacementHeight() { return location.y + size.height; }
        public void setBestPlacement() { best = new Point(location); }
        public void useBestPlacement()
        {
            // With no best saved, the last trial location is used. The page stays as it was set
            // before.
            if (best != null) location = best;
            placement = new PlacementLocation(placement.getPage(), location);
        }

        Rectangle rect() { return new Rectangle(placement.getLocation(), size); }
    }

    /** Pages of one size, tiles kept in a list, spacing as given. */
    static class TestContainer implements IPlacementContainer
    {
        final Rectangle area;
        final int space;
        final List<TestTile> tiles = new ArrayList<TestTile>();

        TestContainer(Rectangle area, int space, TestTile... tiles)
        {
            this.area = area;
            this.space = space;
            for (TestTile t : tiles) this.tiles.add(t);
        }

        /**
         * Every page number gives the same single rectangle.
         */
        public ArrayList<Rectangle> getPlacementArea(int page)
        {
            ArrayList<Rectangle> a = new ArrayList<Rectangle>();
            a.add(new Rectangle(area));
            return a;
        }
        public int getVerticalSpaceBetweenTiles() { return space; }
        public int getHorizontalSpaceBetweenTiles() { return space; }
        public int getVerticalIncrement() { return 0; }
        public int getHorizontalIncrement() { return 0; }
        public ArrayList<IPlacementTile> getAllPlacementTiles(int page)
        {
            ArrayList<IPlacementTile> r = new ArrayList<IPlacementTile>();
            for (TestTile t : tiles) if (t.placement.getPage() == page) r.add(t);
            return r;
        }
        public ArrayList<IPlacementTile> getAllPlacementTiles() { return new ArrayList<IPlacementTile>(tiles); }
        public void setTilePlacement(IPlacementTile tile, PlacementLocation p) { tile.setPlacement(p); }
        /**
         * Removing a tile only sends it back to page -1; it stays in the list.
         */
        public void removePlacementTile(IPlacementTile tile) { tile.setPlacement(new PlacementLocation(-1, new Point(0, 0))); }
        /**
         * Highest page in use, 0 when none; unplaced tiles at -1 never raise it.
         */
        public int getMaxPage()
        {
            int max = 0;
            for (TestTile t : tiles) max = Math.max(max, t.placement.getPage());
            return max;
        }
    }

    /**
     * Each tile must lie wholly inside the area and not overlap another tile on its page. Tiles
     * that only share an edge do not count (Rectangle.intersects), and tiles on different pages
     * may overlap.
     */
    private static void assertNoOverlapInside(Rectangle area, TestTile... tiles)
    {
        for (TestTile a : tiles)
        {
            assertTrue(area.contains(a.rect()), a.rect() + " outside " + area);
            for (TestTile b : tiles)
                if (a != b && a.placement.getPage() == b.placement.getPage())
                    assertFalse(a.rect().intersects(b.rect()), a.rect() + " overlaps " + b.rect());
        }
    }

    @Test
    void autoPlacementFillsRowsTallestFirstAndMovesOverflowToNextPage()
    {
        Rectangle area = new Rectangle(0, 0, 2000, 1500);
        TestTile big = new TestTile(1000, 1000);
        TestTile mid = new TestTile(900, 600);
        TestTile small = new TestTile(800, 400);
        TestTile wide = new TestTile(1900, 1200);
        // Given smallest first, so the tallest-first order must come from the strategy, not from
        // the list.
        TestContainer left = new TestContainer(area, 10, small, mid, big, wide);

        new AutoPlacementStrategy(PlacementStrategy.AUTO_LEFT).placeAll(left);

        // tallest first: the wide 1200-high tile fills page 0, the rest do not fit beside or below
        assertEquals(new PlacementLocation(0, 0, 0), wide.placement);
        // page 1: big at the corner, mid beside it (after the spacing); the 390 left below mid
        // in big's row is too low for small, which starts the next row below big
        assertEquals(new PlacementLocation(1, 0, 0), big.placement);
        assertEquals(new PlacementLocation(1, 1010, 0), mid.placement);
        // The second row starts at 1000 + 10; small ends at 1410, inside the 1500 height.
        assertEquals(new PlacementLocation(1, 0, 1010), small.placement);
        assertNoOverlapInside(area, big, mid, small, wide);

        // right alignment puts the first tile of a row against the right edge
        TestTile a = new TestTile(500, 500);
        TestContainer right = new TestContainer(area, 0, a);
        new AutoPlacementStrategy(PlacementStrategy.AUTO_RIGHT).placeAll(right);
        // Against the right edge: 2000 - 500 = 1500.
        assertEquals(new PlacementLocation(0, 1500, 0), a.placement);
    }

    @Test
    void bestFitPacksTilesOnTheSkyline()
    {
        Rectangle area = new Rectangle(0, 0, 1000, 5000);
        TestTile a = new TestTile(600, 300);
        TestTile b = new TestTile(400, 300);
        TestTile c = new TestTile(1000, 200);
        TestContainer container = new TestContainer(area, 0, a, b, c);

        new BestFitPlacementStrategy().placeAll(container);

        // all tiles are moved to page 0 and packed into 500 of height: the two 300-high tiles
        // side by side, the full-width strip on the other level
        int height = 0;
        for (TestTile t : new TestTile[] { a, b, c })
        {
            assertEquals(0, t.placement.getPage());
            height = Math.max(height, t.rect().y + t.rect().height);
        }
        // 300 + 200: the two 300-high tiles, 600 + 400 = 1000 wide, fill one level of the 1000
        // wide area.
        assertEquals(500, height);
        assertEquals(a.rect().y, b.rect().y);
        assertNoOverlapInside(area, a, b, c);
    }

    @Test
    void centreStrategiesCentreRowsAndColumns()
    {
        Rectangle area = new Rectangle(100, 0, 2000, 1000);
        TestTile a = new TestTile(600, 400);
        TestTile b = new TestTile(400, 300);
        TestContainer container = new TestContainer(area, 0, a, b);

        new CenterHorizontalPlacementStrategy().placeAll(container);

        // one row 1000 wide, centred: starts at 100 + (2000 - 1000) / 2
        assertEquals(new PlacementLocation(0, 600, 0), a.placement);
        // b follows a directly, with no spacing: 600 + 600.
        assertEquals(new PlacementLocation(0, 1200, 0), b.placement);

        TestTile c = new TestTile(600, 400);
        TestTile d = new TestTile(400, 300);
        TestContainer vertical = new TestContainer(area, 0, c, d);
        new CenterVerticalPlacementStrategy().placeAll(vertical);

        // each column is moved to the vertical middle of the area on its own
        assertEquals(new PlacementLocation(0, 100, 300), c.placement);
        // c: (1000 - 400) / 2 = 300. d heads the second column at 100 + 600, and (1000 - 300) / 2
        // = 350.
        assertEquals(new PlacementLocation(0, 700, 350), d.placement);
    }

    @Test
    void pointPlacementKeepsPlacedTilesAndChecksGroupDrops()
    {
        Rectangle area = new Rectangle(0, 0, 2000, 1000);
        TestTile placed = new TestTile(500, 500);
        // Already on a page, so it must keep its spot; only the unplaced tile is found a place.
        placed.placement = new PlacementLocation(0, 700, 200);
        TestTile fresh = new TestTile(400, 400);
        TestContainer container = new TestContainer(area, 0, placed, fresh);

        PointPlacementStrategy strategy = new PointPlacementStrategy();
        strategy.placeAll(container);

        assertEquals(new PlacementLocation(0, 700, 200), placed.placement);
        assertEquals(0, fresh.placement.getPage());
        assertNoOverlapInside(area, placed, fresh);

        // a group may be dropped on free space or over its own tiles, not over others or outside
        HashMap<onyx.core.page.IPageTile, PlacementLocation> mask = new HashMap<onyx.core.page.IPageTile, PlacementLocation>();
        // x 1300 to 1900 clears the placed tile (700 to 1200) and stays inside the 2000 width. The
        // empty mask means no tile counts as the group's own.
        assertEquals(new Rectangle(1300, 0, 600, 600),
                strategy.getRectangle(container, new PlacementLocation(0, 1300, 0), new Dimension(600, 600), mask));
        // 900 to 1500 covers the placed tile, which is not in the mask.
        assertNull(strategy.getRectangle(container, new PlacementLocation(0, 900, 0), new Dimension(600, 600), mask));
        // 1500 + 600 = 2100 runs past the 2000 width.
        assertNull(strategy.getRectangle(container, new PlacementLocation(0, 1500, 0), new Dimension(600, 600), mask));
    }

    @Test
    void autoPlacementStopsWhenATileFitsNoPage()
    {
        Rectangle area = new Rectangle(0, 0, 2000, 1500);
        TestTile small = new TestTile(500, 500);
        final TestTile wide = new TestTile(2500, 500);
        final int[] retiles = { 0 };
        // Counts retile requests; every other call returns null.
        final ISource source = (ISource) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ISource.class }, (proxy, method, args) -> {
                if (method.getName().equals("retileRequested")) retiles[0]++;
                return null;
            });
        // the wider-than-the-page tile is a source tile, so it can ask its source to retile
        final IPlacementTile tooWide = (IPlacementTile) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ISourceTile.class }, (proxy, method, args) ->
                method.getName().equals("getSource") ? source
                    : method.getName().equals("equals") ? (Object) (proxy == args[0])
                    : method.invoke(wide, args));
        TestContainer container = new TestContainer(area, 0, small)
        {
            @Override
            public ArrayList<IPlacementTile> getAllPlacementTiles()
            {
                ArrayList<IPlacementTile> all = super.getAllPlacementTiles();
                // The proxy is only in the full list; getAllPlacementTiles(page) never returns it.
                all.add(tooWide);
                return all;
            }
        };

        // The time limit turns endless retrying on the tile that fits no page into a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(20),
            () -> new AutoPlacementStrategy(PlacementStrategy.AUTO_LEFT).placeAll(container));

        // the tile that fits is placed; the other is left unplaced and its source asked to retile
        assertEquals(new PlacementLocation(0, 0, 0), small.placement);
        // Placement calls on the proxy land on wide, so page -1 here means the tile stayed
        // unplaced.
        assertEquals(-1, wide.placement.getPage());
        assertTrue(retiles[0] > 0);
    }

    @Test
    void placementLeftOfTheInkBoundaryConvertsToNegativePixels()
    {
        // a tile 1 mm left of the printable edge at 254 dpi starts 10 pixels left of it
        Resolution print = new Resolution(254, 254);
        // Input is in hundredths of a millimetre, and 254 dpi is 10 pixels to the mm: -100 is -1
        // mm, -10 pixels, and 200 gives 20.
        assertEquals(new Point(-10, 20), print.mm2Pixels(new Point(-100, 200)));
    }
}
