// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.image.DataBuffer;

/** A lookup table of evenly spaced levels per band, as used for dithering. */
public class ColorCube extends LookupTableJAI
{
    private final int[] dimension;

    private ColorCube(byte[][] data, int[] dimension)
    {
        super(data, new int[data.length]);
        this.dimension = dimension;
    }

    public static ColorCube createColorCube(int dataType, int[] dimension)
    {
        // Only byte cubes here; JAI also builds cubes of the other data types.
        if (dataType != DataBuffer.TYPE_BYTE)
            throw new IllegalArgumentException("only byte colour cubes are supported");
        byte[][] data = new byte[dimension.length][];
        for (int b = 0; b < dimension.length; b++)
        {
            data[b] = new byte[dimension[b]];
            for (int i = 0; i < dimension[b]; i++)
                data[b][i] = (byte) Math.round(i * 255.0 / Math.max(1, dimension[b] - 1));
        }
        return new ColorCube(data, dimension.clone());
    }

    public int[] getDimension()
    {
        return dimension.clone();
    }
}
