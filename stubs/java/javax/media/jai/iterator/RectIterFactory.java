// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai.iterator;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/** Makes iterators over a raster's rectangle. */
public class RectIterFactory
{
    public static RectIter create(Raster src, Rectangle bounds)
    {
        return new Iter(src, bounds);
    }

    public static WritableRectIter createWritable(WritableRaster dst, Rectangle bounds)
    {
        return new Iter(dst, bounds);
    }

    /**
     * Unlike JAI's iterators, this one offers no band stepping or single-sample reads: each
     * getPixel call returns all bands of the pixel at the current position.
     */
    private static final class Iter implements WritableRectIter
    {
        private final Raster r;
        private final Rectangle b;
        private int x, y;

        Iter(Raster r, Rectangle bounds)
        {
            this.r = r;
            this.b = bounds == null ? r.getBounds() : bounds.intersection(r.getBounds());
            x = b.x;
            y = b.y;
        }

        public void startLines() { y = b.y; }
        public boolean nextLineDone() { y++; return finishedLines(); }
        public boolean finishedLines() { return y >= b.y + b.height; }
        public void startPixels() { x = b.x; }
        public boolean nextPixelDone() { x++; return finishedPixels(); }
        public boolean finishedPixels() { return x >= b.x + b.width; }
        public int[] getPixel(int[] a) { return r.getPixel(x, y, a); }
        public float[] getPixel(float[] a) { return r.getPixel(x, y, a); }
        public double[] getPixel(double[] a) { return r.getPixel(x, y, a); }
        public void setPixel(int[] a) { ((WritableRaster) r).setPixel(x, y, a); }
        public void setPixel(float[] a) { ((WritableRaster) r).setPixel(x, y, a); }
        public void setPixel(double[] a) { ((WritableRaster) r).setPixel(x, y, a); }
    }
}
