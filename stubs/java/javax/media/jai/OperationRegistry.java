// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ContextualRenderedImageFactory;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.HashMap;
import java.util.Map;

/** Operation descriptors and their rendered / renderable factories, by case-blind name. */
public class OperationRegistry
{
    private final Map<String, OperationDescriptor> descriptors = new HashMap<>();
    private final Map<String, RenderedImageFactory> rifs = new HashMap<>();
    private final Map<String, ContextualRenderedImageFactory> crifs = new HashMap<>();

    public synchronized void registerDescriptor(OperationDescriptor d)
    {
        descriptors.put(d.getName().toLowerCase(), d);
    }

    public synchronized OperationDescriptor getDescriptor(String modeName, String opName)
    {
        // modeName is ignored, so one descriptor serves every mode; JAI keeps descriptors per
        // registry mode.
        return descriptors.get(opName.toLowerCase());
    }

    /** Registers a factory for the "rendered" or "renderable" mode of a registered operation. */
    public void registerFactory(String modeName, String opName, String productName, Object factory)
    {
        // productName is ignored, and a later factory replaces an earlier one; JAI keeps factories
        // per product, ordered by preference.
        if (modeName.equalsIgnoreCase("renderable"))
            registerCRIF(opName, (ContextualRenderedImageFactory) factory);
        else
            registerRIF(opName, (RenderedImageFactory) factory);
    }

    synchronized void registerRIF(String opName, RenderedImageFactory rif)
    {
        if (!descriptors.containsKey(opName.toLowerCase()))
            throw new IllegalArgumentException("no descriptor registered for " + opName);
        rifs.put(opName.toLowerCase(), rif);
    }

    synchronized void registerCRIF(String opName, ContextualRenderedImageFactory crif)
    {
        if (!descriptors.containsKey(opName.toLowerCase()))
            throw new IllegalArgumentException("no descriptor registered for " + opName);
        crifs.put(opName.toLowerCase(), crif);
    }

    synchronized RenderedImageFactory getRIF(String opName)
    {
        return rifs.get(opName.toLowerCase());
    }

    synchronized ContextualRenderedImageFactory getCRIF(String opName)
    {
        return crifs.get(opName.toLowerCase());
    }

    /** Renders the operation with its registered factory. */
    RenderedImage create(String opName, ParameterBlock pb, RenderingHints hints)
    {
        RenderedImageFactory rif = getRIF(opName);
        if (rif == null)
            throw new IllegalArgumentException("no rendered factory registered for " + opName);
        return rif.create(pb, hints);
    }
}
