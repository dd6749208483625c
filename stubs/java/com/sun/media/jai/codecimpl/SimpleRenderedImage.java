// Stand-in for JAI's com.sun.media.jai.codecimpl (which no registry serves), written from its callers.
package com.sun.media.jai.codecimpl;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

/** Base of a decoded image: subclasses set the protected fields and supply getTile. */
public abstract class SimpleRenderedImage implements RenderedImage
{
    protected int minX, minY, width, height, tileWidth, tileHeight, tileGridXOffset, tileGridYOffset;
    protected SampleModel sampleModel;
    protected ColorModel colorModel;
    protected Vector<RenderedImage> sources = new Vector<>();
    protected Hashtable<String, Object> properties = new Hashtable<>();

    public int getMinX() { return minX; }
    public int getMinY() { return minY; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getTileWidth() { return tileWidth; }
    public int getTileHeight() { return tileHeight; }
    public int getTileGridXOffset() { return tileGridXOffset; }
    public int getTileGridYOffset() { return tileGridYOffset; }
    public SampleModel getSampleModel() { return sampleModel; }
    public ColorModel getColorModel() { return colorModel; }
    public Vector<RenderedImage> getSources() { return null; }
    public int getMinTileX() { return Math.floorDiv(minX - tileGridXOffset, tileWidth); }
    public int getMinTileY() { return Math.floorDiv(minY - tileGridYOffset, tileHeight); }
    public int getNumXTiles() { return Math.floorDiv(minX + width - 1 - tileGridXOffset, tileWidth) - getMinTileX() + 1; }
    public int getNumYTiles() { return Math.floorDiv(minY + height - 1 - tileGridYOffset, tileHeight) - getMinTileY() + 1; }

    public Object getProperty(String name)
    {
        Object o = properties.get(name.toLowerCase());
        return o == null ? java.awt.Image.UndefinedProperty : o;
    }

    public String[] getPropertyNames()
    {
        return properties.isEmpty() ? null : properties.keySet().toArray(new String[0]);
    }

    public Raster getData()
    {
        return getData(new Rectangle(minX, minY, width, height));
    }

    public Raster getData(Rectangle r)
    {
        WritableRaster dest = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(r.width, r.height),
                                                          new java.awt.Point(r.x, r.y));
        return copyData(dest);
    }

    public WritableRaster copyData(WritableRaster dest)
    {
        if (dest == null)
            return (WritableRaster) getData();
        Rectangle r = dest.getBounds().intersection(new Rectangle(minX, minY, width, height));
        // Every tile of the image is fetched through getTile, even tiles outside dest, and an
        // empty intersection only skips the copy. JAI visits only the tiles that the requested
        // region overlaps.
        for (int ty = getMinTileY(); ty < getMinTileY() + getNumYTiles(); ty++)
            for (int tx = getMinTileX(); tx < getMinTileX() + getNumXTiles(); tx++)
            {
                Raster t = getTile(tx, ty);
                Rectangle ir = t.getBounds().intersection(r);
                if (!ir.isEmpty())
                    dest.setRect(t.createChild(ir.x, ir.y, ir.width, ir.height, ir.x, ir.y, null));
            }
        return dest;
    }
}
