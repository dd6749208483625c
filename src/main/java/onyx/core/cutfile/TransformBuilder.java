package onyx.core.cutfile;

import java.awt.Point;

/**
 * Builds point transforms from matching points.
 */
public class TransformBuilder
{
    private TransformBuilder()
    {
    }

    /**
     * The perspective transform that takes each of the four source corners to the matching
     * destination corner (for example the marks of a cut file to where the cutter found them).
     * The four source points must not have three on one line.
     */
    public static PerspectivePointTransformer perspectiveQuad(Point srcTopLeft, Point srcTopRight, Point srcBottomLeft,
            Point srcBottomRight, Point dstTopLeft, Point dstTopRight, Point dstBottomLeft, Point dstBottomRight)
    {
        // The order pairs each source corner with its destination.
        Point[] src = { srcTopLeft, srcTopRight, srcBottomLeft, srcBottomRight };
        Point[] dst = { dstTopLeft, dstTopRight, dstBottomLeft, dstBottomRight };

        // Eight equations in the eight unknowns m0..m7 (m8 = 1).
        double[][] a = new double[8][9];
        for (int i = 0; i < 4; i++)
        {
            double x = src[i].x, y = src[i].y, u = dst[i].x, v = dst[i].y;
            // From u (m6 x + m7 y + 1) = m0 x + m1 y + m2, with the u terms moved left and u as
            // the right-hand side.
            a[2 * i] = new double[] { x, y, 1, 0, 0, 0, -u * x, -u * y, u };
            a[2 * i + 1] = new double[] { 0, 0, 0, x, y, 1, -v * x, -v * y, v };
        }
        double[] sol = solve(a);
        double[] m = new double[9];
        System.arraycopy(sol, 0, m, 0, 8);
        // Fixing m8 at 1 takes out the free scale of the matrix.
        m[8] = 1;
        return new PerspectivePointTransformer(m);
    }

    /** Gaussian elimination with partial pivoting on an n x (n+1) augmented matrix. */
    private static double[] solve(double[][] a)
    {
        int n = a.length;
        for (int col = 0; col < n; col++)
        {
            // Picks the row with the largest entry in this column to keep the divisor far from
            // zero.
            int pivot = col;
            for (int r = col + 1; r < n; r++)
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col]))
                    pivot = r;
            double[] t = a[col];
            a[col] = a[pivot];
            a[pivot] = t;
            // Clears the column above and below the pivot, so the matrix ends diagonal and each
            // unknown is one division.
            for (int r = 0; r < n; r++)
            {
                if (r == col)
                    continue;
                // A zero pivot, for example three source points on one line, gives infinity or NaN
                // here rather than an exception.
                double f = a[r][col] / a[col][col];
                // Starts at col because the entries left of it are already zero.
                for (int c = col; c <= n; c++)
                    a[r][c] -= f * a[col][c];
            }
        }
        double[] x = new double[n];
        for (int i = 0; i < n; i++)
            x[i] = a[i][n] / a[i][i];
        return x;
    }
}
