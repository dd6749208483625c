package onyx.core.placement.bestfit;

import java.awt.Dimension;
import java.awt.Point;

import onyx.core.placement.IPlacementTile;
import onyx.core.placement.PlacementLocation;

/**
 * A placement tile seen by the BestFit strip packer: the packer moves it within the placement
 * area (whose origin is given) and the best location found becomes the tile's placement on the
 * page. The tile is never turned.
 */
public class BestFitTile implements IBestFitPlaceable {

    private final IPlacementTile tile;

    private final int page;

    private final Point origin;

    /**
     * Relative to the placement area; the origin is added only when the best placement is applied.
     */
    private Point location = new Point();

    private Point best;

    public BestFitTile(IPlacementTile tile, int page, Point origin) {
        this.tile = tile;
        this.page = page;
        this.origin = origin;
    }

    public int width() {
        return tile.getSize().width;
    }

    public int height() {
        return tile.getSize().height;
    }

    public int area() {
        return width() * height();
    }

    /**
     * The tile is never turned, so its turned width is just its height.
     */
    public int rotatedWidth() {
        return height();
    }

    public boolean isRotatable() {
        return false;
    }

    public boolean tryRotate(int width) {
        return false;
    }

    public void dontAllowRotate() {
    }

    public Dimension dimensions() {
        return tile.getSize();
    }

    public Point getLocation() {
        return new Point(location);
    }

    public void setLocation(Point location) {
        // Copied in and out so that Points held by the packer cannot change the stored location.
        this.location = new Point(location);
    }

    public int getPlacementHeight() {
        return location.y + height();
    }

    public void setBestPlacement() {
        best = new Point(location);
    }

    public void useBestPlacement() {
        // With no remembered best, the current location is applied.
        if (best != null) {
            location = best;
        }
        // Page position = area origin + the packer's relative location.
        tile.setPlacement(new PlacementLocation(page, origin.x + location.x, origin.y + location.y));
    }
}
