package onyx.core.process;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import onyx.framework.ui.OnyxApp;

/**
 * Provides the {@link RIPService}s used for preview rips within the Onyx application.
 *
 */
@ThreadSafe
public class PreviewRIPProvider extends RIPProvider {


    /**
     * Makes a class of type RIPProvider which hands lease on RipService to the thread which calls for it.
     */
    public static synchronized RIPProvider getInstance() {

        // The instance is created once, on first call; later changes to the property have no
        // effect.
        if (instance == null) {
            //if the system property sets the number of rips use it,
            //otherwise default to 4
            int numRips = 4;
            String valStr = OnyxApp.getProperty("override_rip_limit_num");
            if (valStr != null) {
                // A value that is not an integer throws NumberFormatException here.
                numRips = Integer.parseInt(valStr);
            }
            // Preview rips are limited to 4 at a time unless override_rip_limit_num sets another
            // number.
            instance = new PreviewRIPProvider(numRips);
        }
        return instance;
    }

    private PreviewRIPProvider(int num) {
        super(RIPProvider.RIPType.RIP_PREVIEW, num);
    }

    @GuardedBy("PreviewRIPProvider.class")
    private static PreviewRIPProvider instance;
}
