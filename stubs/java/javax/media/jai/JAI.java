// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import javax.media.jai.util.ImagingListener;

/** Entry point: the default instance with its registry, tile cache and hints, and create(). */
public final class JAI
{
    /** Rendering hint keys JAI defines. */
    private static final class Key extends RenderingHints.Key
    {
        private final Class<?> type;

        Key(int id, Class<?> type)
        {
            super(id);
            this.type = type;
        }

        public boolean isCompatibleValue(Object val)
        {
            return type.isInstance(val);
        }
    }

    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new Key(101, ImageLayout.class);
    public static final RenderingHints.Key KEY_TILE_CACHE = new Key(102, TileCache.class);
    public static final RenderingHints.Key KEY_CACHED_TILE_RECYCLING_ENABLED = new Key(103, Boolean.class);
    public static final RenderingHints.Key KEY_BORDER_EXTENDER = new Key(104, BorderExtender.class);

    private static final JAI defaultInstance = new JAI();

    private final OperationRegistry registry = new OperationRegistry();
    private final TileCache tileCache = new com.sun.media.jai.util.SunTileCache();
    private final TileScheduler tileScheduler = new TileScheduler();
    private final RenderingHints hints = new RenderingHints(null);
    private ImagingListener imagingListener;

    private JAI()
    {
        StandardOperations.registerAll(registry);
    }

    public static JAI getDefaultInstance()
    {
        return defaultInstance;
    }

    public OperationRegistry getOperationRegistry() { return registry; }
    public TileCache getTileCache() { return tileCache; }
    public TileScheduler getTileScheduler() { return tileScheduler; }
    public RenderingHints getRenderingHints() { return hints; }

    /**
     * A null key fails here with a NullPointerException from RenderingHints.put, and a null value
     * with its IllegalArgumentException, because Key.isCompatibleValue rejects null; JAI itself
     * throws IllegalArgumentException for either.
     */
    public void setRenderingHint(RenderingHints.Key key, Object value)
    {
        hints.put(key, value);
    }

    public void setImagingListener(ImagingListener listener)
    {
        imagingListener = listener;
    }

    public ImagingListener getImagingListener()
    {
        return imagingListener;
    }

    /** The instance's hints overlaid with the given ones. */
    RenderingHints mergeHints(RenderingHints h)
    {
        RenderingHints m = new RenderingHints(null);
        m.putAll(hints);
        if (h != null)
            m.putAll(h);
        return m;
    }

    public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints)
    {
        RenderedOp op = new RenderedOp(defaultInstance.registry, opName, args, defaultInstance.mergeHints(hints));
        if (StandardOperations.isImmediate(opName))
            op.getRendering();
        return op;
    }

    public static RenderedOp create(String opName, ParameterBlock args)
    {
        return create(opName, args, null);
    }

    public static RenderedOp create(String opName, RenderedImage src)
    {
        return create(opName, new ParameterBlock().addSource(src), null);
    }

    public static RenderedOp create(String opName, Object param)
    {
        return create(opName, new ParameterBlock().add(param), null);
    }

    public static RenderedOp create(String opName, RenderedImage src, Object param)
    {
        return create(opName, new ParameterBlock().addSource(src).add(param), null);
    }

    public static RenderedOp create(String opName, RenderedImage src, Object param1, Object param2)
    {
        return create(opName, new ParameterBlock().addSource(src).add(param1).add(param2), null);
    }

    public static RenderedOp create(String opName, RenderedImage src0, RenderedImage src1)
    {
        return create(opName, new ParameterBlock().addSource(src0).addSource(src1), null);
    }

    public static RenderableOp createRenderable(String opName, ParameterBlock args, RenderingHints hints)
    {
        return new RenderableOp(defaultInstance.registry, opName, args, defaultInstance.mergeHints(hints));
    }

    public static RenderableOp createRenderable(String opName, ParameterBlock args)
    {
        return createRenderable(opName, args, null);
    }
}
