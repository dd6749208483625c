package onyx.core.cutpath.contourtrace;

import java.awt.Point;

/**
 * The eight neighbours of a pixel, in image coordinates (y grows downwards).
 */
public enum DirectionalPoint
{
    TOP_LEFT(-1, -1), TOP(0, -1), TOP_RIGHT(1, -1),
    LEFT(-1, 0), RIGHT(1, 0),
    BOTTOM_LEFT(-1, 1), BOTTOM(0, 1), BOTTOM_RIGHT(1, 1);

    private final int dx;
    private final int dy;

    private DirectionalPoint(int dx, int dy)
    {
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * The neighbour of p in this direction.
     */
    public Point getPoint(Point p)
    {
        // Gives a new point and leaves p as it is; a neighbour can lie outside the image, for
        // example TOP_LEFT of (0, 0) is (-1, -1).
        return new Point(p.x + dx, p.y + dy);
    }
}
