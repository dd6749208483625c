// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.util.Map;

/** An OpImage whose destination pixels depend only on the same source pixels. */
public abstract class PointOpImage extends OpImage
{
    public PointOpImage(RenderedImage source, ImageLayout layout, Map configuration, boolean cobbleSources)
    {
        super(vectorize(source), layout, configuration, cobbleSources);
    }

    /**
     * Unset bounds and models come from source0 only; JAI's PointOpImage uses the intersection of
     * all source bounds.
     */
    public PointOpImage(RenderedImage source0, RenderedImage source1, ImageLayout layout, Map configuration, boolean cobbleSources)
    {
        super(vectorize(source0, source1), layout, configuration, cobbleSources);
    }

    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex)
    {
        return new Rectangle(destRect);
    }

    public Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex)
    {
        return new Rectangle(sourceRect);
    }
}
