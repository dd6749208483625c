// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;

/** Fills the part of a raster that lies outside an image's bounds. */
public abstract class BorderExtender
{
    public static final int BORDER_ZERO = 0;
    public static final int BORDER_CONSTANT = 1;
    public static final int BORDER_COPY = 2;
    public static final int BORDER_REFLECT = 3;
    public static final int BORDER_WRAP = 4;

    public static BorderExtender createInstance(int type)
    {
        switch (type)
        {
            case BORDER_ZERO:
                return new BorderExtenderConstant(new double[] {0});
            case BORDER_COPY:
            case BORDER_REFLECT:
            case BORDER_WRAP:
                return new Mapped(type);
            default:
                throw new IllegalArgumentException("unsupported border type " + type);
        }
    }

    /** Fills the pixels of raster outside source's bounds; the pixels inside are already set. */
    public abstract void extend(WritableRaster raster, PlanarImage source);

    /** Copy, reflect and wrap: each outside pixel takes the value of a mapped inside pixel. */
    private static final class Mapped extends BorderExtender
    {
        private final int type;

        Mapped(int type)
        {
            this.type = type;
        }

        private int map(int v, int min, int size)
        {
            int o = v - min;
            if (o >= 0 && o < size)
                return v;
            switch (type)
            {
                case BORDER_COPY:
                    return min + Math.max(0, Math.min(size - 1, o));
                case BORDER_WRAP:
                    return min + Math.floorMod(o, size);
                default:
                    int p = Math.floorMod(o, 2 * size);
                    return min + (p < size ? p : 2 * size - 1 - p);
            }
        }

        public void extend(WritableRaster raster, PlanarImage source)
        {
            Rectangle b = source.getBounds();
            Rectangle r = raster.getBounds();
            java.awt.image.Raster data = source.getData();
            int[] px = new int[raster.getNumBands()];
            for (int y = r.y; y < r.y + r.height; y++)
                for (int x = r.x; x < r.x + r.width; x++)
                {
                    if (b.contains(x, y))
                        continue;
                    data.getPixel(map(x, b.x, b.width), map(y, b.y, b.height), px);
                    raster.setPixel(x, y, px);
                }
        }
    }
}
