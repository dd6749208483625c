// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.Vector;

/** A node of an operation chain, rendered by the registry's factory on first use. */
public class RenderedOp extends PlanarImage
{
    private final OperationRegistry registry;
    private final String opName;
    private ParameterBlock pb;
    private RenderingHints hints;
    private PlanarImage rendering;

    /**
     * A null registry is dereferenced at once here, whereas JAI's RenderedOp treats a null
     * registry as the default registry.
     */
    public RenderedOp(OperationRegistry registry, String opName, ParameterBlock pb, RenderingHints hints)
    {
        this.registry = registry;
        this.opName = opName;
        this.pb = pb == null ? new ParameterBlock() : pb;
        this.hints = hints;
        if (registry.getDescriptor("rendered", opName) == null)
            throw new IllegalArgumentException("operation \"" + opName + "\" is not registered");
    }

    public String getOperationName() { return opName; }
    public ParameterBlock getParameterBlock() { return (ParameterBlock) pb.clone(); }
    public RenderingHints getRenderingHints() { return hints; }

    public synchronized void setParameterBlock(ParameterBlock pb)
    {
        this.pb = pb;
        rendering = null;
    }

    /** Renders the node (once) and answers the rendering. */
    public synchronized PlanarImage getRendering()
    {
        if (rendering == null)
        {
            RenderedImage r = registry.create(opName, pb, hints);
            if (r == null)
                throw new IllegalArgumentException("operation \"" + opName + "\" gave no rendering");
            rendering = PlanarImage.wrapRenderedImage(r);
        }
        return rendering;
    }

    public PlanarImage getCurrentRendering() { return rendering; }
    public PlanarImage createInstance() { return getRendering(); }

    public int getMinX() { return getRendering().getMinX(); }
    public int getMinY() { return getRendering().getMinY(); }
    public int getWidth() { return getRendering().getWidth(); }
    public int getHeight() { return getRendering().getHeight(); }
    public int getTileWidth() { return getRendering().getTileWidth(); }
    public int getTileHeight() { return getRendering().getTileHeight(); }
    public int getTileGridXOffset() { return getRendering().getTileGridXOffset(); }
    public int getTileGridYOffset() { return getRendering().getTileGridYOffset(); }
    public SampleModel getSampleModel() { return getRendering().getSampleModel(); }
    public ColorModel getColorModel() { return getRendering().getColorModel(); }
    public Raster getTile(int tx, int ty) { return getRendering().getTile(tx, ty); }
    public Raster getData(Rectangle r) { return getRendering().getData(r); }
    public WritableRaster copyData(WritableRaster r) { return getRendering().copyData(r); }

    public Vector<RenderedImage> getSources()
    {
        Vector<RenderedImage> v = new Vector<>();
        for (Object o : pb.getSources())
            if (o instanceof RenderedImage)
                v.add((RenderedImage) o);
        return v;
    }

    public Object getProperty(String name)
    {
        Object o = properties.get(name.toLowerCase());
        return o != null ? o : getRendering().getProperty(name);
    }

    public String[] getPropertyNames()
    {
        return getRendering().getPropertyNames();
    }

    public synchronized void dispose()
    {
        rendering = null;
    }
}
