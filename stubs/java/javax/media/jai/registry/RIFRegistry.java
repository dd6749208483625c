// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai.registry;

import java.awt.image.renderable.RenderedImageFactory;
import javax.media.jai.OperationRegistry;

/** Registers rendered-mode factories. */
public final class RIFRegistry
{
    private RIFRegistry()
    {
    }

    public static void register(OperationRegistry registry, String operationName, String productName,
                                RenderedImageFactory rif)
    {
        // A null registry throws here; JAI falls back to its default registry.
        registry.registerFactory("rendered", operationName, productName, rif);
    }
}
