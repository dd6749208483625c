// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** An image computed tile by tile from its sources through computeRect. */
public abstract class OpImage extends PlanarImage
{
    private final Vector<RenderedImage> sources = new Vector<>();
    private final Map<Point, Raster> tiles = new HashMap<>();

    /**
     * configuration and cobbleSources are ignored; each source always arrives as one copied
     * raster, as JAI gives it with cobbleSources true.
     */
    public OpImage(Vector sources, ImageLayout layout, Map configuration, boolean cobbleSources)
    {
        if (sources != null)
            for (Object o : sources)
                this.sources.add(PlanarImage.wrapRenderedImage((RenderedImage) o));
        setImageLayout(layout, this.sources.isEmpty() ? null : this.sources.get(0));
    }

    static Vector<Object> vectorize(RenderedImage... images)
    {
        Vector<Object> v = new Vector<>();
        for (RenderedImage im : images)
            if (im != null)
                v.add(im);
        return v;
    }

    public Vector<RenderedImage> getSources()
    {
        return sources;
    }

    public int getNumSources()
    {
        return sources.size();
    }

    public PlanarImage getSourceImage(int index)
    {
        return (PlanarImage) sources.get(index);
    }

    /** The source area that the given destination area needs. */
    public abstract Rectangle mapDestRect(Rectangle destRect, int sourceIndex);

    /** The destination area that the given source area touches. */
    public abstract Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex);

    /**
     * Computed tiles stay in this map for the life of the image; JAI keeps them in a TileCache,
     * which may evict them.
     */
    public synchronized Raster getTile(int tx, int ty)
    {
        Point key = new Point(tx, ty);
        Raster t = tiles.get(key);
        if (t == null)
        {
            t = computeTile(tx, ty);
            tiles.put(key, t);
        }
        return t;
    }

    public Raster computeTile(int tx, int ty)
    {
        Point org = new Point(tx * getTileWidth() + getTileGridXOffset(), ty * getTileHeight() + getTileGridYOffset());
        WritableRaster dest = Raster.createWritableRaster(getSampleModel(), org);
        Rectangle destRect = dest.getBounds().intersection(getBounds());
        if (destRect.isEmpty())
            return dest;
        Raster[] srcs = new Raster[sources.size()];
        for (int i = 0; i < srcs.length; i++)
        {
            Rectangle sr = mapDestRect(destRect, i);
            srcs[i] = sources.get(i).getData(sr == null ? destRect : sr);
        }
        computeRect(srcs, dest, destRect);
        return dest;
    }

    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
    {
        throw new RuntimeException(getClass().getName() + " does not implement computeRect");
    }

    /** Format tags of the sources followed by that of this image. */
    protected RasterFormatTag[] getFormatTags()
    {
        RasterFormatTag[] tags = new RasterFormatTag[sources.size() + 1];
        for (int i = 0; i < sources.size(); i++)
            tags[i] = new RasterFormatTag(sources.get(i).getSampleModel());
        tags[sources.size()] = new RasterFormatTag(getSampleModel());
        return tags;
    }
}
