package onyx.core.placement;

import java.awt.Point;

/**
 * Where a tile lies: the page (area) number and the top-left corner on it. Page -1 marks a tile
 * that is not placed, -2 one on a skipped page.
 */
public class PlacementLocation {

    private final int page;
    private final Point location;

    public PlacementLocation(int page, Point location) {
        this.page = page;
        // Copied so that changing the caller's Point later cannot move this location; the class
        // stays immutable.
        this.location = new Point(location);
    }

    public PlacementLocation(int page, int x, int y) {
        this(page, new Point(x, y));
    }

    public int getPage() {
        return page;
    }

    /** A copy of the corner, so the location cannot be changed from outside. */
    public Point getLocation() {
        return new Point(location);
    }

    public int getX() {
        return location.x;
    }

    public int getY() {
        return location.y;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PlacementLocation)) {
            return false;
        }
        PlacementLocation that = (PlacementLocation) obj;
        // Equal only for the same page and the same corner; hashCode mixes the same two values, as
        // the equals contract needs.
        return page == that.page && location.equals(that.location);
    }

    @Override
    public int hashCode() {
        return 31 * page + location.hashCode();
    }

    @Override
    public String toString() {
        return "PlacementLocation[page=" + page + ", x=" + location.x + ", y=" + location.y + "]";
    }
}
