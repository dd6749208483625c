package onyx.framework.ui;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Class to model the configuration of a tile. By specifying the GUI configuration desired,
 * and where it is located, we can cache the result of the tile image generation.
 */
public class TileKey
{
    /**
     * Unscaled tile size requested.
     */
    public final Dimension size;
    /**
     * Location of the GUI display tile in the entire image.
     */
    public final Point point;

    /**
     * Constructor
     *
     * @param size Unscaled size of image to request w.r.t. GUI display
     * @param point Location on whole image
     */
    TileKey(Dimension size, Point point)
    {
        this.size = size;
        this.point = point;
    }

    /**
     * Form hash code based on Point and Dimension values
     *
     * @return Hash Code
     */
    @Override
    public int hashCode()
    {
        // The sum is consistent with equals because it is built only from the two fields that
        // equals compares.
        return size.hashCode() + point.hashCode();
    }

    /**
     * Is this object the same as another object? In this case, TileKey's are equal if they have the same
     * size and point vector.
     *
     * @param o Compare to this object.
     * @return True if equal, false if not.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TileKey))
        {
            return false;
        }
        TileKey tk = (TileKey) o;

        // Throws NullPointerException when either field is null; the constructor does not check
        // for null.
        return size.equals(tk.size) && point.equals(tk.point);
    }

    /**
     * Human readable string form
     *
     * @return String form of this data
     */
    @Override
    public String toString()
    {
        return "[TileKey: " + size + ", " + point + "]";
    }
}
