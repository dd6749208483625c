// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;

/** The layout wished for an image: bounds, tile grid and models, each only when set. */
public class ImageLayout implements Cloneable
{
    public static final int MIN_X_MASK = 1, MIN_Y_MASK = 2, WIDTH_MASK = 4, HEIGHT_MASK = 8,
        TILE_GRID_X_OFFSET_MASK = 16, TILE_GRID_Y_OFFSET_MASK = 32, TILE_WIDTH_MASK = 64,
        TILE_HEIGHT_MASK = 128, SAMPLE_MODEL_MASK = 256, COLOR_MODEL_MASK = 512;

    private int mask;
    private int minX, minY, width, height, tileGridXOffset, tileGridYOffset, tileWidth, tileHeight;
    private SampleModel sampleModel;
    private ColorModel colorModel;

    public ImageLayout()
    {
    }

    public ImageLayout(int minX, int minY, int width, int height)
    {
        setMinX(minX);
        setMinY(minY);
        setWidth(width);
        setHeight(height);
    }

    public ImageLayout(RenderedImage im)
    {
        this(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight());
        setTileGridXOffset(im.getTileGridXOffset());
        setTileGridYOffset(im.getTileGridYOffset());
        setTileWidth(im.getTileWidth());
        setTileHeight(im.getTileHeight());
        setSampleModel(im.getSampleModel());
        setColorModel(im.getColorModel());
    }

    public boolean isValid(int m) { return (mask & m) == m; }
    public int getValidMask() { return mask; }
    public ImageLayout unsetValid(int m) { mask &= ~m; return this; }

    public int getMinX(RenderedImage f) { return isValid(MIN_X_MASK) ? minX : f != null ? f.getMinX() : 0; }
    public int getMinY(RenderedImage f) { return isValid(MIN_Y_MASK) ? minY : f != null ? f.getMinY() : 0; }
    public int getWidth(RenderedImage f) { return isValid(WIDTH_MASK) ? width : f != null ? f.getWidth() : 0; }
    public int getHeight(RenderedImage f) { return isValid(HEIGHT_MASK) ? height : f != null ? f.getHeight() : 0; }
    public int getTileGridXOffset(RenderedImage f) { return isValid(TILE_GRID_X_OFFSET_MASK) ? tileGridXOffset : f != null ? f.getTileGridXOffset() : 0; }
    public int getTileGridYOffset(RenderedImage f) { return isValid(TILE_GRID_Y_OFFSET_MASK) ? tileGridYOffset : f != null ? f.getTileGridYOffset() : 0; }
    public int getTileWidth(RenderedImage f) { return isValid(TILE_WIDTH_MASK) ? tileWidth : f != null ? f.getTileWidth() : 0; }
    public int getTileHeight(RenderedImage f) { return isValid(TILE_HEIGHT_MASK) ? tileHeight : f != null ? f.getTileHeight() : 0; }
    public SampleModel getSampleModel(RenderedImage f) { return isValid(SAMPLE_MODEL_MASK) ? sampleModel : f != null ? f.getSampleModel() : null; }
    public ColorModel getColorModel(RenderedImage f) { return isValid(COLOR_MODEL_MASK) ? colorModel : f != null ? f.getColorModel() : null; }

    public ImageLayout setMinX(int v) { minX = v; mask |= MIN_X_MASK; return this; }
    public ImageLayout setMinY(int v) { minY = v; mask |= MIN_Y_MASK; return this; }
    public ImageLayout setWidth(int v) { width = v; mask |= WIDTH_MASK; return this; }
    public ImageLayout setHeight(int v) { height = v; mask |= HEIGHT_MASK; return this; }
    public ImageLayout setTileGridXOffset(int v) { tileGridXOffset = v; mask |= TILE_GRID_X_OFFSET_MASK; return this; }
    public ImageLayout setTileGridYOffset(int v) { tileGridYOffset = v; mask |= TILE_GRID_Y_OFFSET_MASK; return this; }
    public ImageLayout setTileWidth(int v) { tileWidth = v; mask |= TILE_WIDTH_MASK; return this; }
    public ImageLayout setTileHeight(int v) { tileHeight = v; mask |= TILE_HEIGHT_MASK; return this; }

    public ImageLayout setSampleModel(SampleModel sm)
    {
        sampleModel = sm;
        mask = sm == null ? mask & ~SAMPLE_MODEL_MASK : mask | SAMPLE_MODEL_MASK;
        return this;
    }

    public ImageLayout setColorModel(ColorModel cm)
    {
        colorModel = cm;
        mask = cm == null ? mask & ~COLOR_MODEL_MASK : mask | COLOR_MODEL_MASK;
        return this;
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e);
        }
    }

    /** A component colour model for a 1, 2, 3 or 4 band component sample model, else null. */
    static ColorModel createColorModel(SampleModel sm)
    {
        if (!(sm instanceof ComponentSampleModel))
            return null;
        int n = sm.getNumBands();
        int type = sm.getDataType();
        ColorSpace cs = n < 3 ? ColorSpace.getInstance(ColorSpace.CS_GRAY) : ColorSpace.getInstance(ColorSpace.CS_sRGB);
        boolean alpha = n == 2 || n == 4;
        if (n > 4)
            return null;
        ColorModel cm = new ComponentColorModel(cs, alpha, false,
            alpha ? java.awt.Transparency.TRANSLUCENT : java.awt.Transparency.OPAQUE, type);
        return cm.isCompatibleSampleModel(sm) ? cm : null;
    }
}
