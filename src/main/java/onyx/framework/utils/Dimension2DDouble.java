/*
 * A mutable width and height kept as doubles, usable wherever a Dimension2D is expected; setSize
 * overwrites both, and toString prints them as "width,height", for example "2.5,4.0".
 */
package onyx.framework.utils;

import java.awt.geom.Dimension2D;

/**
 * A width and height in double precision.
 */
public class Dimension2DDouble extends Dimension2D {
    private double width;
    private double height;

    public Dimension2DDouble(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "," + height;
    }
}
