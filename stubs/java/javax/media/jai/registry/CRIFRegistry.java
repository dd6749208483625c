// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai.registry;

import java.awt.image.renderable.ContextualRenderedImageFactory;
import javax.media.jai.OperationRegistry;

/** Registers renderable-mode factories. */
public final class CRIFRegistry
{
    private CRIFRegistry()
    {
    }

    public static void register(OperationRegistry registry, String operationName,
                                ContextualRenderedImageFactory crif)
    {
        // A null registry throws here; JAI falls back to its default registry.
        registry.registerFactory("renderable", operationName, null, crif);
    }
}
