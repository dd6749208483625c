package onyx.core.placement.bestfit;

import java.awt.Dimension;
import java.awt.Point;

/**
 * A rectangle the BestFit strip packer can place and, if allowed, turn by 90 degrees. Width and
 * height are the current (possibly rotated) ones.
 */
public interface IBestFitPlaceable {

    /**
     * Width and height are the current ones, after any turn.
     */
    int width();

    int height();

    int area();

    /** The width the rectangle would have when turned. */
    int rotatedWidth();

    /**
     * Callers check this before tryRotate, which does not check it itself.
     */
    boolean isRotatable();

    /**
     * Turns the rectangle by 90 degrees if it then fits the given width; isRotatable is not checked here.
     *
     * @return true when it was turned
     */
    boolean tryRotate(int width);

    /** No more turning from now on. */
    void dontAllowRotate();

    Dimension dimensions();

    Point getLocation();

    void setLocation(Point location);

    /** Bottom edge of the placed rectangle (y + height). */
    int getPlacementHeight();

    /** Remembers the current location and rotation as the best found. */
    void setBestPlacement();

    /** Goes back to the remembered best location and rotation and applies it. */
    void useBestPlacement();
}
