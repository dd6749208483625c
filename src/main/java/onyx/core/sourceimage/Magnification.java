package onyx.core.sourceimage;

/**
 * Utility class that holds two double values for X and Y treated as
 * magnification factor.
 */
public class Magnification {

    //---------- members ---------------------------------------------------------------------------------------------

    private final double xValue;
    /**
     * Values equal to exactly 1 on both axes count as identity; no tolerance is applied.
     */
    private final double yValue;

    //---------- constructor -----------------------------------------------------------------------------------------

    /**
     * Creates a neutral magnification with X and Y set to 1
     */
    public Magnification() {
        this(1, 1);
    }

    public Magnification(double xValue, double yValue) {
        this.xValue = xValue;
        this.yValue = yValue;
    }

    //---------- public ----------------------------------------------------------------------------------------------

    public double getX() {
        return xValue;
    }

    public double getY() {
        return yValue;
    }

    /**
     * True only when neither axis scales.
     */
    public boolean isIdentity() {
        return xValue == 1 && yValue == 1;
    }

    @Override
    public String toString() {
        return "Magnification: x = " + getX() + ", y = " + getY();
    }
}
