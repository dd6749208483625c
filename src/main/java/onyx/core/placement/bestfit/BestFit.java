package onyx.core.placement.bestfit;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The BestFit class implements the Best-Fit for strip-packing (BF-SP)
 * heuristic.
 * <br><br>
 * This class takes a collection of Rectangles in order to place them in
 * the least possible vertical space. The width is considered a hard
 * constraint and therefore never exceeded. The BF-SP heuristic is an
 * approximation to the strip-packing problem. It runs in three steps.
 * <br><br>
 * This implementation allows you to set a container size and the
 * ability for rectangles to be rotated in the placement step.
 * <br><br>
 * First, the rectangles are sorted by either their width, height, or
 * area in ascending order. Next, the placement phase begins where the
 * sorted rectangles are placed one-by-one at the lowest possible point
 * on the skyline. During the placement phase the Best-Fit for Bin
 * Packing (BF-BP) heuristic is employed to fit the next rectangle that
 * entirely fills the lowest gap on the skyline. If no such rectangle
 * exists, the Best-Fit rectangle will be placed in the lowest gap. If
 * no rectangle will fit in the lowest gap that gap will be filled and
 * the process repeats. This continues until there are no more
 * rectangles to place. Lastly, when rotation is enabled, an improvement
 * step searches further for a more compact packing.
 */
public class BestFit {
    private Skyline.POLICY policy;                                ///< Stores the current placement policy being used (LEFTMOST, TALLEST or SHORTEST).
    private SORT_TYPE sortType;                                   ///< Stores the current SORT_TYPE being used (BY_WIDTH, BY_HEIGHT or BY_AREA).
    private Skyline skyline;                                      ///< Stores the skyline in its current state.
    private ArrayList<IBestFitPlaceable> original;                ///< Stores all the original tiles.
    private ArrayList<IBestFitPlaceable> tiles;                   ///< Stores all the tile information for all the rectangles being handled.
    private ArrayList<IBestFitPlaceable> placedTiles;             ///< Stores all the tiles which have been placed.
    private Dimension containerSize;                              ///< Stores the size of the container to pack in.
    private boolean rotate;                                       ///< Flag stores if the rectangles are allowed to be rotated.

    /**
     * The SORT_TYPE enum defines the different possible sort types for the
     * initial sorting of the rectangles.
     * <br><br>
     * BY_WIDTH    specifies the rectangles will be sorted by their Width.
     * <br>
     * BY_HEIGHT   specifies the rectangles will be sorted by their Height.
     * <br>
     * BY_AREA     specifies the rectangles will be sorted by their Area.
     */
    public enum SORT_TYPE {
        /**
         * Specifies the rectangles will be sorted by their Width.
         */
        BY_WIDTH,

        /**
         * Specifies the rectangles will be sorted by their Height.
         */
        BY_HEIGHT,

        /**
         * Specifies the rectangles will be sorted by their Area.
         */
        BY_AREA
    }

    /**
     * The Sort class implements the {@link java.util.Comparator} interface
     * allowing rectangles to be sorted by their Width, Height, or Area
     * depending on the SORT_TYPE passed to it during its creation.
     */
    static class Sort implements Comparator<IBestFitPlaceable>{
        private SORT_TYPE type;  ///< the currently selected sorting type.

        /**
         * Creates a new Sort class that is configured to sort using the
         * given sortType.
         * @param type the sort type to use.
         */
        public Sort(SORT_TYPE type) {
            this.type = type;
        }

        /**
         * This method is implementing the Comparator interface so that the
         * Collections.sort() method may be used to do the sort. This method
         * compares the two tiles based on the SORT_TYPE selected at
         * execution time.
         * @param o1 first tile to compare.
         * @param o2 second tile to compare.
         * @return  returns a number greater than zero if o1 is greater,
         *          zero if they are equal, and a number less than zero if
         *          o2 is greater.
         */
        @Override
        public int compare(final IBestFitPlaceable o1, final IBestFitPlaceable o2) {
            switch (type) {
            case BY_HEIGHT:
                return new Integer(o1.height()).compareTo(new Integer(o2.height()));
            case BY_WIDTH:
                return new Integer(o1.width()).compareTo(new Integer(o2.width()));
            default:
                return new Integer(o1.area()).compareTo(new Integer(o2.area()));
            }
        }
    }

    /**
     * Creates a new BestFit object.
     * @param containerSize Dimension of the container.
     * @param rotate        boolean flag indicating if rotations are enabled.
     */
    public BestFit(Dimension containerSize, boolean rotate) {
        this.containerSize = containerSize;
        skyline            = new Skyline(containerSize.width);
        tiles              = new ArrayList<IBestFitPlaceable>();
        placedTiles        = new ArrayList<IBestFitPlaceable>();
        this.rotate        = rotate;
    }

    /**
     * Load a collection of tiles into the BestFit object, preparing it
     * for packing.
     * @param tiles Collection of tiles to be placed.
     */
    public void load(ArrayList<IBestFitPlaceable> tiles) {
        original = new ArrayList<IBestFitPlaceable>(tiles);
    }

    /**
     * Iterates over the different placement configurations and returns
     * the best.
     * @return Collection of all tiles that were supplied, their
     *         calculated placement locations, and if rotated.
     */
    public ArrayList<IBestFitPlaceable> start() {
        ArrayList<IBestFitPlaceable> returnTiles = new ArrayList<IBestFitPlaceable>();
        int height = Integer.MAX_VALUE;

        // With exactly one tile the sort and policy loops are skipped; LEFTMOST and BY_WIDTH are
        // set only because placeRectangleList reads policy and sortType.
        if (original.size() == 1) {
            policy = Skyline.POLICY.LEFTMOST;
            sortType = SORT_TYPE.BY_WIDTH;
            tiles.add(original.get(0));
            if (rotate) {
                rotateLandscape();
            }

            placeRectangleList();

            // The single tile is passed through setBestPlacement here, since useBestPlacement is
            // called on it below.
            placedTiles.get(0).setBestPlacement();
            returnTiles.add(placedTiles.get(0));
        } else {
            // iterate over each sort type to try different sort orders
            for (SORT_TYPE st : SORT_TYPE.values()) {
                sortType = st;

                // iterate over each policy to try different placement methods
                for (Skyline.POLICY p : Skyline.POLICY.values()) {
                    policy = p;
                    // Each of the nine sort and policy combinations starts from empty lists and a
                    // fresh skyline, so no placement or rollback history leaks between trials.
                    tiles.clear();
                    placedTiles.clear();
                    skyline = new Skyline(containerSize.width);

                    // copy tiles from the original into tile list
                    for (IBestFitPlaceable tile : original) {
                        // The same tile objects are reused across trials, so a rotation from an
                        // earlier trial carries into the next one unless rotateLandscape turns it
                        // again.
                        tiles.add(tile);
                    }

                    if (rotate) {
                        rotateLandscape();
                    }

                    // Sorting happens after rotateLandscape, so the width and height compared are
                    // the rotated ones.
                    sortList(st);

                    int currentHeight = placeRectangleList();

                    if (rotate) {
                        currentHeight = optimize();
                    }

                    // keep this packing if it is lower than the best one found so far
                    if (currentHeight < height) {
                        height = currentHeight;
                        for (IBestFitPlaceable t : placedTiles) {
                            // The placement is saved on each tile now because later trials move
                            // and rotate the same objects; useBestPlacement restores the saved
                            // state at the end.
                            t.setBestPlacement();
                        }
                        returnTiles = new ArrayList<IBestFitPlaceable>(placedTiles);
                    }
                }
            }
        }

        for (IBestFitPlaceable tile : returnTiles) {
            tile.useBestPlacement();
        }

        return returnTiles;
    }

    /**
     * Attempts to find a better solution by rotating the tallest
     * rectangle in the current configuration to landscape.
     * @return the maximum height of the resulting placement.
     */
    private int optimize() {
        // keep trying until there's no improvement in height
        while (true) {
            IBestFitPlaceable ibfp = findHighestRectangle();

            // stop when the highest rectangle can not be rotated
            if (ibfp == null || !ibfp.isRotatable() || ibfp.rotatedWidth() < ibfp.width()) {
                break;
            }

            // The tiles are moved in place, so the height is measured before the tile is moved.
            int previousHeight = getHeight(placedTiles);

            // The rectangle is rebuilt from the tile's stored location and current dimensions, so
            // it must be taken off the skyline before tryRotate changes those dimensions.
            skyline.removeRectangle(new Rectangle(ibfp.getLocation(), ibfp.dimensions()));
            placedTiles.remove(ibfp);
            tiles.add(ibfp);
            ibfp.tryRotate(containerSize.width);
            // Rotation is locked so findBestFit and findBestFitArea cannot turn this tile back
            // while it is re-placed.
            ibfp.dontAllowRotate();

            // Only a strictly higher result is undone, so an equal height keeps the rotation and
            // the loop tries the next highest tile.
            if (placeRectangleList() > previousHeight) {
                // rollBack undoes changes only until it reaches the most recent ADD or REMOVE,
                // together with any RAISE changes recorded after it.
                skyline.rollBack();
                placedTiles.remove(ibfp);
                tiles.add(ibfp);
                // This rotates the tile back to its previous orientation; the tile keeps the
                // dontAllowRotate lock.
                ibfp.tryRotate(containerSize.width);
                placeRectangleList();
                break;
            }
        }

        return getHeight(placedTiles);
    }

    /**
     * Places all the rectangles in the current sort order according to
     * rotation and policy.
     * @return the maximum height of all rectangles placed.
     */
    private int placeRectangleList() {
        int index = 0;

        while (!tiles.isEmpty()) {
            // The lowest gap is always filled first, either by a tile or by raising it, so each
            // pass either places a tile or lifts the skyline and the loop moves forward.
            index = skyline.findLowestGap();

            IBestFitPlaceable ibfp = null;

            switch (sortType) {
            case BY_AREA:
                ibfp = findBestFitArea(skyline.getAvailableWidth(index));
                break;
            default:
                ibfp = findBestFit(skyline.getAvailableWidth(index));
                break;
            }

            if (ibfp != null) {
                placeRectangle(ibfp, index);
            } else {
                // No remaining tile fits the gap, so it is raised to its lower neighbour and
                // merged with it; a wider gap is tried on the next pass.
                skyline.raiseGap(index);
            }
        }

        if (findHighestRectangle() == null) {
            return 0;
        }

        // This is the placement height of the top tile, the same measure getHeight uses.
        return findHighestRectangle().getPlacementHeight();
    }

    /**
     * Finds the current rectangle that currently is placed the highest
     * in the layout.
     * @return the Rectangle that has been placed the highest in the
     *         layout.
     */
    private IBestFitPlaceable findHighestRectangle() {
        if (placedTiles.size() == 0) {
            return null;
        }

        IBestFitPlaceable highestTile = placedTiles.get(0);
        for (IBestFitPlaceable tile : placedTiles) {
            if (tile.getPlacementHeight() > highestTile.getPlacementHeight()) {
                highestTile = tile;
            }
        }

        return highestTile;
    }

    /**
     * Sort the rectangle's using the Collections.sort method.
     * @param sortType the type of sorting to be done (by height, width,
     *                 or area).
     */
    private void sortList(SORT_TYPE sortType) {
        Collections.sort(tiles, new Sort(sortType));
    }

    /**
     * Orients the rectangles to a landscape orientation so that their
     * width is greater than their height (width > height).
     */
    private void rotateLandscape() {
        for (IBestFitPlaceable tile : tiles) {
            // The tile is turned only when rotating makes it wider, so each tile ends up with
            // width at least its height, if tryRotate allows the turn.
            if (tile.rotatedWidth() > tile.width()) {
                tile.tryRotate(containerSize.width);
            }
        }
    }

    /**
     * Finds the best fit rectangle from the list of rectangles
     * available based on the rectangles width.
     * @param width Width of the gap that the best fit rectangle should
     *              perfectly fill.
     * @return the Rectangle that will best-fit the given width.
     */
    private IBestFitPlaceable findBestFit(int width) {
        IBestFitPlaceable noBestFit = null;

        for (IBestFitPlaceable tile : tiles) {
            // Tiles are scanned in sort order, so the first exact width match wins even if a later
            // tile is taller.
            if (tile.width() == width) {
                // perfect fit so return it
                return tile;
            }

            if (tile.width() > width) {
                // tile is too wide

                if (rotate && tile.isRotatable()) {
                    // check if we can rotate the tile to perfectly fill the gap, if not check if
                    // we are nearing a perfect fit (closer it is to perfect fit the better)
                    if (tile.rotatedWidth() == width) {
                        if (tile.tryRotate(width)) {
                            return tile;
                        }
                    } else {
                        if (tile.rotatedWidth() < width) {
                            // Among tiles that fit only when rotated, the one with the greatest
                            // current height is kept, because it becomes the widest candidate once
                            // rotated.
                            if (noBestFit == null || tile.height() > noBestFit.height()) {
                                noBestFit = tile;
                            }
                        }
                    }
                }
            } else {
                // tile is less than width of gap

                // check for tiles that fit better than ones analyzed earlier
                if (noBestFit != null && noBestFit.rotatedWidth() > tile.width()) {
                    if (noBestFit.tryRotate(width)) {
                        return noBestFit;
                    }
                } else {
                    // The first tile that fits unrotated is returned at once; with ascending sort
                    // order this is the narrowest or shortest one, not the widest.
                    return tile;
                }
            }
        }

        // found no best fit so return tallest no perfect fit
        if (noBestFit != null) {
            // If tryRotate refuses the rotation, for example because of the gap width, nothing is
            // placed and the caller raises the gap.
            if (noBestFit.tryRotate(width)) {
                return noBestFit;
            }
        }
        return null;
    }

    /**
     * Finds the best fit rectangle from the list of rectangles
     * available based on the rectangles area.
     * @param width Width of the gap that the best fit rectangle should
     *              perfectly fill.
     * @return the Rectangle that will best-fit the given width.
     */
    private IBestFitPlaceable findBestFitArea(int width) {
        IBestFitPlaceable noBestFit = null;
        IBestFitPlaceable bestFit = null;

        for (IBestFitPlaceable tile : tiles) {
            if (tile.width() == width) {
                // perfect fit
                return tile;
            }

            if (tile.width() > width) {
                // tile is too wide

                if (rotate && tile.isRotatable()) {
                    // can we rotate to perfectly fill, if not are we closer than previous non perfect fit
                    if (tile.rotatedWidth() == width) {
                        if (tile.tryRotate(width)) {
                            return tile;
                        }
                    } else if (tile.rotatedWidth() < width) {
                        // Among tiles that fit only when rotated, the one with the largest area is
                        // kept.
                        if (noBestFit == null || tile.area() > noBestFit.area()) {
                            noBestFit = tile;
                        }
                    }
                }
            } else {
                // tile is smaller than width

                if (noBestFit == null || noBestFit.area() <= tile.area()) {
                    if (bestFit == null || tile.area() > bestFit.area()) {
                        bestFit = tile;
                    }
                }
            }
        }

        if (bestFit != null) {
            // A rotated candidate is used only when its area is strictly larger and tryRotate
            // accepts it; otherwise the largest fitting unrotated tile is used.
            if (noBestFit != null && noBestFit.area() > bestFit.area() && noBestFit.tryRotate(width)) {
                    return noBestFit;
            }
            return bestFit;
        } else {
            if (noBestFit != null && noBestFit.tryRotate(width)) {
                    return noBestFit;
            }
        }

        return null;
    }

    /**
     * Places the give rectangle on the Skyline and updates the various
     * variables used in the placement process.
     * @param ibfp the rectangle to place.
     * @param start Index on the skyline that gives the start point for
     *              the rectangle.
     */
    private void placeRectangle(IBestFitPlaceable ibfp, int start) {
        ibfp.setLocation(skyline.addRectangle(start, ibfp.dimensions(), policy));
        // The tile leaves the pending list only when the add reports success; ArrayList.add always
        // returns true.
        if (placedTiles.add(ibfp)) {
            tiles.remove(ibfp);
        }
    }

    /**
     * Returns the max height of an entire Configuration.
     * @param cfg the placed tiles to measure.
     * @return the maximum vertical height coordinate.
     */
    public static int getHeight(ArrayList<IBestFitPlaceable> cfg) {
        // An empty configuration measures 0.
        int maxHeight = 0;
        for (IBestFitPlaceable tile : cfg) {
            if (tile.getPlacementHeight() > maxHeight) {
                maxHeight = tile.getPlacementHeight();
            }
        }
        return maxHeight;
    }
}
