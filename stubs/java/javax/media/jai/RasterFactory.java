// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/** Raster and colour model factories. */
public class RasterFactory
{
    public static Raster createRaster(SampleModel sm, DataBuffer db, Point location)
    {
        return Raster.createRaster(sm, db, location);
    }

    public static WritableRaster createWritableRaster(SampleModel sm, DataBuffer db, Point location)
    {
        return Raster.createWritableRaster(sm, db, location);
    }

    public static ComponentColorModel createComponentColorModel(int dataType, ColorSpace colorSpace,
                                                                boolean useAlpha, boolean premultiplied,
                                                                int transparency)
    {
        return new ComponentColorModel(colorSpace, useAlpha, premultiplied, transparency, dataType);
    }
}
