package onyx.core.cutfile;

import java.awt.Point;

/**
 * A perspective (projective) transform of the plane, given by a 3 x 3 matrix m:
 * x' = (m0 x + m1 y + m2) / (m6 x + m7 y + m8), y' = (m3 x + m4 y + m5) / (m6 x + m7 y + m8).
 * Built by TransformBuilder.
 */
public class PerspectivePointTransformer
{
    private final double[] m;

    PerspectivePointTransformer(double[] matrix)
    {
        // Cloned, so later changes to the caller's array do not change this transform.
        this.m = matrix.clone();
    }

    /**
     * @return the transformed point, rounded to whole units.
     */
    public Point transform(Point p)
    {
        // w is 1 for an affine matrix (m6 = m7 = 0, m8 = 1); where w is 0, x and y are infinite or
        // NaN before rounding.
        double w = m[6] * p.x + m[7] * p.y + m[8];
        double x = (m[0] * p.x + m[1] * p.y + m[2]) / w;
        double y = (m[3] * p.x + m[4] * p.y + m[5]) / w;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
