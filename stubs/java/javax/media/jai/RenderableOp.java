// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ContextualRenderedImageFactory;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderableImage;
import java.util.Vector;

/** A renderable (resolution free) operation node; rendering goes through the operation's CRIF. */
public class RenderableOp implements RenderableImage
{
    private final OperationRegistry registry;
    private final String opName;
    private final ParameterBlock pb;
    private final RenderingHints hints;

    public RenderableOp(OperationRegistry registry, String opName, ParameterBlock pb, RenderingHints hints)
    {
        this.registry = registry;
        this.opName = opName;
        this.pb = pb == null ? new ParameterBlock() : pb;
        this.hints = hints;
        if (crif() == null)
            throw new IllegalArgumentException("operation \"" + opName + "\" has no renderable factory");
    }

    private ContextualRenderedImageFactory crif()
    {
        return registry.getCRIF(opName);
    }

    public String getOperationName() { return opName; }
    public ParameterBlock getParameterBlock() { return (ParameterBlock) pb.clone(); }

    private Rectangle2D bounds()
    {
        return crif().getBounds2D(pb);
    }

    public float getWidth() { return (float) bounds().getWidth(); }
    public float getHeight() { return (float) bounds().getHeight(); }
    public float getMinX() { return (float) bounds().getMinX(); }
    public float getMinY() { return (float) bounds().getMinY(); }

    public Vector<RenderableImage> getSources()
    {
        Vector<RenderableImage> v = new Vector<>();
        for (Object o : pb.getSources())
            if (o instanceof RenderableImage)
                v.add((RenderableImage) o);
        return v;
    }

    public Object getProperty(String name) { return crif().getProperty(pb, name); }
    public String[] getPropertyNames() { return crif().getPropertyNames(); }
    public boolean isDynamic() { return false; }

    /** Renders the renderable sources for the context, then the operation on those renderings. */
    public RenderedImage createRendering(RenderContext rc)
    {
        ContextualRenderedImageFactory f = crif();
        ParameterBlock rpb = (ParameterBlock) pb.clone();
        Vector<Object> srcs = new Vector<>();
        for (int i = 0; i < pb.getNumSources(); i++)
        {
            Object s = pb.getSource(i);
            if (s instanceof RenderableImage)
            {
                RenderContext src = f.mapRenderContext(i, (RenderContext) rc.clone(), pb, this);
                s = ((RenderableImage) s).createRendering(src);
            }
            srcs.add(s);
        }
        rpb.setSources(srcs);
        RenderContext c = (RenderContext) rc.clone();
        if (c.getRenderingHints() == null)
            c.setRenderingHints(hints);
        return f.create(c, rpb);
    }

    /**
     * Both sizes zero are not rejected: the missing one stays 0 and the scale transform is
     * singular, whereas JAI's RenderableOp throws IllegalArgumentException when both w and h are
     * zero.
     */
    public RenderedImage createScaledRendering(int w, int h, RenderingHints hints)
    {
        if (w == 0)
            w = Math.round(h * getWidth() / getHeight());
        if (h == 0)
            h = Math.round(w * getHeight() / getWidth());
        AffineTransform at = AffineTransform.getScaleInstance(w / getWidth(), h / getHeight());
        at.translate(-getMinX(), -getMinY());
        return createRendering(new RenderContext(at, hints));
    }

    public RenderedImage createDefaultRendering()
    {
        return createRendering(new RenderContext(new AffineTransform()));
    }
}
