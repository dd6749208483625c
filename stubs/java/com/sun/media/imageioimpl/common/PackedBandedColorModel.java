// Stand-in for the old jai_imageio common classes (com.sun.media.imageioimpl.common), which no
// registry serves (jai-imageio-core has no packed-banded models): written from the callers.
package com.sun.media.imageioimpl.common;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/** An opaque colour model of numBits per component over a PackedBandedSampleModel. */
public class PackedBandedColorModel extends ColorModel
{
    private final int numBits;

    public PackedBandedColorModel(ColorSpace cs, int numBits)
    {
        super(numBits * cs.getNumComponents(), bits(cs.getNumComponents(), numBits), cs, false, false,
              Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        this.numBits = numBits;
    }

    private static int[] bits(int n, int numBits)
    {
        int[] b = new int[n];
        java.util.Arrays.fill(b, numBits);
        return b;
    }

    private float[] rgb(Object inData)
    {
        byte[] px = (byte[]) inData;
        float max = (1 << numBits) - 1;
        float[] c = new float[getNumComponents()];
        for (int i = 0; i < c.length; i++)
            c[i] = (px[i] & 0xff) / max;
        return getColorSpace().toRGB(c);
    }

    public int getRed(int pixel) { throw new IllegalArgumentException("more than one component per pixel"); }
    public int getGreen(int pixel) { throw new IllegalArgumentException("more than one component per pixel"); }
    public int getBlue(int pixel) { throw new IllegalArgumentException("more than one component per pixel"); }
    public int getAlpha(int pixel) { return 255; }

    public int getRed(Object inData) { return Math.round(rgb(inData)[0] * 255); }
    public int getGreen(Object inData) { return Math.round(rgb(inData)[1] * 255); }
    public int getBlue(Object inData) { return Math.round(rgb(inData)[2] * 255); }
    public int getAlpha(Object inData) { return 255; }

    public SampleModel createCompatibleSampleModel(int w, int h)
    {
        return new PackedBandedSampleModel(w, h, numBits, 0, new int[getNumComponents()]);
    }

    public boolean isCompatibleSampleModel(SampleModel sm)
    {
        return sm instanceof PackedBandedSampleModel && sm.getNumBands() == getNumComponents()
            && ((PackedBandedSampleModel) sm).getNumBits() == numBits;
    }

    public WritableRaster createCompatibleWritableRaster(int w, int h)
    {
        return Raster.createWritableRaster(createCompatibleSampleModel(w, h), null);
    }

    public boolean isCompatibleRaster(Raster raster)
    {
        return isCompatibleSampleModel(raster.getSampleModel());
    }
}
