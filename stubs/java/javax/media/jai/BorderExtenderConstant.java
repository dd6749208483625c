// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;

/** Fills outside pixels with constant band values (the last value repeats for further bands). */
public class BorderExtenderConstant extends BorderExtender
{
    private final double[] constants;

    public BorderExtenderConstant(double[] constants)
    {
        this.constants = constants;
    }

    public final double[] getConstants()
    {
        return constants;
    }

    public final void extend(WritableRaster raster, PlanarImage source)
    {
        Rectangle b = source.getBounds();
        Rectangle r = raster.getBounds();
        double[] px = new double[raster.getNumBands()];
        for (int i = 0; i < px.length; i++)
            px[i] = constants[Math.min(i, constants.length - 1)];
        for (int y = r.y; y < r.y + r.height; y++)
            for (int x = r.x; x < r.x + r.width; x++)
                if (!b.contains(x, y))
                    raster.setPixel(x, y, px);
    }
}
