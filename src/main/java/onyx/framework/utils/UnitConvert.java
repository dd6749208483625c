package onyx.framework.utils;

/**
 * Converts between inches and the application's length unit, hundredths of a millimetre
 * ("mm" in the names: 2540 units to the inch).
 */
public class UnitConvert {

    /** Units per inch. */
    private static final double UNITS_PER_INCH = 2540.0;

    /**
     * @param inches a length in inches
     * @return the length in hundredths of a millimetre, rounded to the nearest unit
     */
    public static int inches2mm(double inches) {
        // One inch gives 2540 and 0.5 inch gives 1270. The result fits an int only up to about
        // 845,000 inches.
        return (int) Math.round(inches * UNITS_PER_INCH);
    }

    /**
     * @return the rectangle given in inches, in hundredths of a millimetre
     */
    public static java.awt.Rectangle inches2mm(double x, double y, double width, double height) {
        return new java.awt.Rectangle(inches2mm(x), inches2mm(y), inches2mm(width), inches2mm(height));
    }

    /**
     * @param mm a length in hundredths of a millimetre
     * @return the length in inches
     */
    public static double mm2inches(double mm) {
        // Not rounded: 1270 gives 0.5 inch.
        return mm / UNITS_PER_INCH;
    }
}
