/*
 * Three square printed patch sizes in inches, which an ISwatchImage takes with a resolution when
 * it renders a swatch.
 */
package onyx.framework.color.swatch;

/**
 * Printed size of a swatch patch, in inches.
 */
public enum PatchSize {
    /**
     * Width comes first, then height; at 0.25 by 0.25, sixteen SMALL patches fill one square inch.
     */
    SMALL(0.25, 0.25),
    MEDIUM(0.5, 0.5),
    LARGE(1.0, 1.0);

    private final double width;
    private final double height;

    private PatchSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
