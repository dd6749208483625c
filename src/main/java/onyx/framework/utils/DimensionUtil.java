package onyx.framework.utils;

import java.awt.Dimension;

/**
 * Dimension helpers.
 */
public class DimensionUtil {

    /**
     * @return the larger width and the larger height of the two (a null one is ignored)
     */
    public static Dimension getMax(Dimension a, Dimension b) {
        // Always a new object, never one of the arguments.
        if (a == null) {
            return b == null ? null : new Dimension(b);
        }
        if (b == null) {
            return new Dimension(a);
        }
        // The two are combined: 100x20 and 50x40 give 100x40, a size neither argument had.
        return new Dimension(Math.max(a.width, b.width), Math.max(a.height, b.height));
    }
}
