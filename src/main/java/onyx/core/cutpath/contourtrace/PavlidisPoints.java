package onyx.core.cutpath.contourtrace;

import java.awt.Point;

/**
 * The three pixels in front of the tracer (front left, front, front right) that the Pavlidis
 * algorithm checks in turn.
 */
public class PavlidisPoints
{
    /**
     * p1 is front left, p2 front, p3 front right; the fields are final but the points themselves
     * can still be changed.
     */
    public final Point p1;
    public final Point p2;
    public final Point p3;

    public PavlidisPoints(Point p1, Point p2, Point p3)
    {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }
}
