// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ContextualRenderedImageFactory;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderableImage;

/** Base of a factory serving both modes: the renderable mode renders the sources and calls create. */
public abstract class CRIFImpl implements ContextualRenderedImageFactory
{
    protected String operationName;

    public CRIFImpl()
    {
    }

    public CRIFImpl(String operationName)
    {
        this.operationName = operationName;
    }

    public abstract RenderedImage create(ParameterBlock paramBlock, java.awt.RenderingHints hints);

    public RenderedImage create(RenderContext renderContext, ParameterBlock paramBlock)
    {
        return create(paramBlock, renderContext.getRenderingHints());
    }

    public RenderContext mapRenderContext(int i, RenderContext renderContext, ParameterBlock paramBlock,
                                          RenderableImage image)
    {
        return renderContext;
    }

    public Rectangle2D getBounds2D(ParameterBlock paramBlock)
    {
        RenderableImage src = paramBlock.getRenderableSource(0);
        return new Rectangle2D.Float(src.getMinX(), src.getMinY(), src.getWidth(), src.getHeight());
    }

    public Object getProperty(ParameterBlock paramBlock, String name)
    {
        return java.awt.Image.UndefinedProperty;
    }

    public String[] getPropertyNames()
    {
        return null;
    }

    public boolean isDynamic()
    {
        return false;
    }
}
