// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Pixel-interleaved copy of a raster area as byte or int arrays (all bands share one array,
 * told apart by band offsets); results go back with copyDataToRaster.
 */
public class RasterAccessor
{
    private final Raster raster;
    private final Rectangle rect;
    private final int dataType;
    private final int numBands;
    private byte[] bytes;
    private int[] ints;

    public RasterAccessor(Raster raster, Rectangle rect, RasterFormatTag tag, ColorModel cm)
    {
        this.raster = raster;
        this.rect = new Rectangle(rect);
        this.dataType = tag.getDataType();
        this.numBands = raster.getNumBands();
        int[] px = raster.getPixels(rect.x, rect.y, rect.width, rect.height, (int[]) null);
        if (dataType == DataBuffer.TYPE_BYTE)
        {
            bytes = new byte[px.length];
            for (int i = 0; i < px.length; i++)
                bytes[i] = (byte) px[i];
        }
        else
            ints = px;
    }

    public int getDataType() { return dataType; }
    public int getWidth() { return rect.width; }
    public int getHeight() { return rect.height; }
    public int getX() { return rect.x; }
    public int getY() { return rect.y; }
    public int getNumBands() { return numBands; }
    public int getPixelStride() { return numBands; }
    public int getScanlineStride() { return rect.width * numBands; }
    /**
     * Always a copy here; JAI hands out the raster's own arrays when the layout allows.
     */
    public boolean isDataCopy() { return true; }

    public int[] getBandOffsets()
    {
        int[] o = new int[numBands];
        for (int b = 0; b < numBands; b++)
            o[b] = b;
        return o;
    }

    public byte[][] getByteDataArrays()
    {
        byte[][] a = new byte[numBands][];
        for (int b = 0; b < numBands; b++)
            a[b] = bytes;
        return a;
    }

    public int[][] getIntDataArrays()
    {
        int[][] a = new int[numBands][];
        for (int b = 0; b < numBands; b++)
            a[b] = ints;
        return a;
    }

    /** Byte data cannot leave its range; int data is clamped to the raster's sample size. */
    public void clampDataArrays()
    {
        if (ints == null)
            return;
        for (int i = 0; i < ints.length; i++)
        {
            int max = (1 << Math.min(31, raster.getSampleModel().getSampleSize(i % numBands))) - 1;
            if (ints[i] < 0)
                ints[i] = 0;
            else if (max > 0 && ints[i] > max)
                ints[i] = max;
        }
    }

    public void copyDataToRaster()
    {
        int[] px = ints;
        if (bytes != null)
        {
            px = new int[bytes.length];
            for (int i = 0; i < px.length; i++)
                px[i] = bytes[i] & 0xff;
        }
        ((WritableRaster) raster).setPixels(rect.x, rect.y, rect.width, rect.height, px);
    }
}
