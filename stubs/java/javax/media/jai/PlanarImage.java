// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

/** A rendered image with a tile grid; subclasses supply the tiles. */
public abstract class PlanarImage implements RenderedImage
{
    protected int minX, minY, width, height;
    protected int tileGridXOffset, tileGridYOffset, tileWidth, tileHeight;
    protected SampleModel sampleModel;
    protected ColorModel colorModel;
    protected Hashtable<String, Object> properties = new Hashtable<>();

    protected PlanarImage()
    {
    }

    /** Sets bounds, tile grid and models from a layout, filling gaps from the given source. */
    protected void setImageLayout(ImageLayout l, RenderedImage src)
    {
        if (l == null)
            l = new ImageLayout();
        minX = l.isValid(ImageLayout.MIN_X_MASK) ? l.getMinX(null) : src != null ? src.getMinX() : 0;
        minY = l.isValid(ImageLayout.MIN_Y_MASK) ? l.getMinY(null) : src != null ? src.getMinY() : 0;
        width = l.isValid(ImageLayout.WIDTH_MASK) ? l.getWidth(null) : src != null ? src.getWidth() : 0;
        height = l.isValid(ImageLayout.HEIGHT_MASK) ? l.getHeight(null) : src != null ? src.getHeight() : 0;
        tileGridXOffset = l.isValid(ImageLayout.TILE_GRID_X_OFFSET_MASK) ? l.getTileGridXOffset(null) : minX;
        tileGridYOffset = l.isValid(ImageLayout.TILE_GRID_Y_OFFSET_MASK) ? l.getTileGridYOffset(null) : minY;
        tileWidth = l.isValid(ImageLayout.TILE_WIDTH_MASK) ? l.getTileWidth(null) : Math.max(1, width);
        tileHeight = l.isValid(ImageLayout.TILE_HEIGHT_MASK) ? l.getTileHeight(null) : Math.max(1, height);
        colorModel = l.getColorModel(src);
        SampleModel sm = l.getSampleModel(src);
        if (!l.isValid(ImageLayout.SAMPLE_MODEL_MASK) && l.isValid(ImageLayout.COLOR_MODEL_MASK))
            sm = colorModel.createCompatibleSampleModel(tileWidth, tileHeight);
        if (sm == null && colorModel != null)
            sm = colorModel.createCompatibleSampleModel(tileWidth, tileHeight);
        if (sm != null && (sm.getWidth() != tileWidth || sm.getHeight() != tileHeight))
            sm = sm.createCompatibleSampleModel(tileWidth, tileHeight);
        sampleModel = sm;
        if (colorModel != null && sampleModel != null && !colorModel.isCompatibleSampleModel(sampleModel))
            colorModel = null;
    }

    public static PlanarImage wrapRenderedImage(RenderedImage im)
    {
        if (im == null)
            throw new IllegalArgumentException("image is null");
        if (im instanceof PlanarImage)
            return (PlanarImage) im;
        return new Wrapper(im);
    }

    /** Wraps a foreign RenderedImage. */
    private static class Wrapper extends PlanarImage
    {
        private final RenderedImage im;

        Wrapper(RenderedImage im)
        {
            this.im = im;
            minX = im.getMinX();
            minY = im.getMinY();
            width = im.getWidth();
            height = im.getHeight();
            tileGridXOffset = im.getTileGridXOffset();
            tileGridYOffset = im.getTileGridYOffset();
            tileWidth = im.getTileWidth();
            tileHeight = im.getTileHeight();
            sampleModel = im.getSampleModel();
            colorModel = im.getColorModel();
            String[] names = im.getPropertyNames();
            if (names != null)
                for (String n : names)
                {
                    Object v = im.getProperty(n);
                    if (v != null && v != java.awt.Image.UndefinedProperty)
                        properties.put(n.toLowerCase(), v);
                }
        }

        public Raster getTile(int tx, int ty)
        {
            return im.getTile(tx, ty);
        }

        public Raster getData(Rectangle r)
        {
            return im.getData(r);
        }
    }

    public int getMinX() { return minX; }
    public int getMinY() { return minY; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getMaxX() { return getMinX() + getWidth(); }
    public int getMaxY() { return getMinY() + getHeight(); }
    public int getTileWidth() { return tileWidth; }
    public int getTileHeight() { return tileHeight; }
    public int getTileGridXOffset() { return tileGridXOffset; }
    public int getTileGridYOffset() { return tileGridYOffset; }
    public SampleModel getSampleModel() { return sampleModel; }
    public ColorModel getColorModel() { return colorModel; }
    public int getNumBands() { return getSampleModel().getNumBands(); }

    public Rectangle getBounds()
    {
        return new Rectangle(getMinX(), getMinY(), getWidth(), getHeight());
    }

    public int getMinTileX() { return Math.floorDiv(getMinX() - getTileGridXOffset(), getTileWidth()); }
    public int getMinTileY() { return Math.floorDiv(getMinY() - getTileGridYOffset(), getTileHeight()); }
    public int getMaxTileX() { return Math.floorDiv(getMinX() + getWidth() - 1 - getTileGridXOffset(), getTileWidth()); }
    public int getMaxTileY() { return Math.floorDiv(getMinY() + getHeight() - 1 - getTileGridYOffset(), getTileHeight()); }
    public int XToTileX(int x) { return Math.floorDiv(x - getTileGridXOffset(), getTileWidth()); }
    public int YToTileY(int y) { return Math.floorDiv(y - getTileGridYOffset(), getTileHeight()); }
    public int tileXToX(int tx) { return tx * getTileWidth() + getTileGridXOffset(); }
    public int tileYToY(int ty) { return ty * getTileHeight() + getTileGridYOffset(); }

    public int getNumXTiles() { return getMaxTileX() - getMinTileX() + 1; }
    public int getNumYTiles() { return getMaxTileY() - getMinTileY() + 1; }

    public Vector<RenderedImage> getSources()
    {
        return null;
    }

    /** Images computed from this one; this replacement keeps no sink list. */
    public Vector getSinks()
    {
        return null;
    }

    public void removeSinks()
    {
    }

    public Object getProperty(String name)
    {
        Object o = properties.get(name.toLowerCase());
        return o == null ? java.awt.Image.UndefinedProperty : o;
    }

    public void setProperty(String name, Object value)
    {
        properties.put(name.toLowerCase(), value);
    }

    public String[] getPropertyNames()
    {
        return properties.isEmpty() ? null : properties.keySet().toArray(new String[0]);
    }

    public Raster getData()
    {
        return getData(getBounds());
    }

    /** Copies the tiles that cross r into one raster. */
    public Raster getData(Rectangle r)
    {
        // A null region throws a NullPointerException here, while JAI's PlanarImage returns the
        // whole image for null.
        Rectangle b = getBounds();
        Rectangle rr = r.intersection(b);
        SampleModel sm = getSampleModel().createCompatibleSampleModel(Math.max(1, r.width), Math.max(1, r.height));
        WritableRaster dest = Raster.createWritableRaster(sm, new java.awt.Point(r.x, r.y));
        copyInto(dest, rr);
        return dest;
    }

    private void copyInto(WritableRaster dest, Rectangle rr)
    {
        if (rr.isEmpty())
            return;
        int tx0 = Math.floorDiv(rr.x - getTileGridXOffset(), getTileWidth());
        int ty0 = Math.floorDiv(rr.y - getTileGridYOffset(), getTileHeight());
        int tx1 = Math.floorDiv(rr.x + rr.width - 1 - getTileGridXOffset(), getTileWidth());
        int ty1 = Math.floorDiv(rr.y + rr.height - 1 - getTileGridYOffset(), getTileHeight());
        for (int ty = ty0; ty <= ty1; ty++)
            for (int tx = tx0; tx <= tx1; tx++)
            {
                Raster t = getTile(tx, ty);
                Rectangle ir = t.getBounds().intersection(rr);
                if (ir.isEmpty())
                    continue;
                dest.setRect(t.createChild(ir.x, ir.y, ir.width, ir.height, ir.x, ir.y, null));
            }
    }

    public WritableRaster copyData()
    {
        return copyData(null);
    }

    public WritableRaster copyData(WritableRaster raster)
    {
        if (raster == null)
            return (WritableRaster) getData();
        copyInto(raster, raster.getBounds().intersection(getBounds()));
        return raster;
    }

    public BufferedImage getAsBufferedImage()
    {
        Rectangle b = getBounds();
        WritableRaster r = ((WritableRaster) getData(b)).createWritableTranslatedChild(0, 0);
        ColorModel cm = getColorModel();
        if (cm == null || !cm.isCompatibleRaster(r))
        {
            cm = defaultColorModel(r.getSampleModel());
            if (cm == null)
                throw new IllegalArgumentException("no colour model for this image");
        }
        return new BufferedImage(cm, r, cm.isAlphaPremultiplied(), null);
    }

    static ColorModel defaultColorModel(SampleModel sm)
    {
        return sm == null ? null : ImageLayout.createColorModel(sm);
    }

    public void dispose()
    {
    }
}
