package onyx.core.process;

import net.jcip.annotations.GuardedBy;

import onyx.framework.ui.OnyxApp;

public class PrintRIPProvider extends RIPProvider {


    /**
     * Returns the shared provider for print rips, creating it on first use.
     */
    public static synchronized RIPProvider getInstance() {

        if (instance == null) {
            // The application's rip count is both the default and the upper limit.
            int numRips = OnyxApp.getInstance().getNumRips();

            //the system property may set the number of rips,
            //but never more than the application's rip count
            String valStr = OnyxApp.getProperty("override_rip_limit_num");
            if (valStr != null) {
                numRips = Integer.parseInt(valStr);
            }
            // The override can only lower the limit; for example, 8 against an app count of 2
            // gives 2.
            instance = new PrintRIPProvider(java.lang.Math.min(numRips, OnyxApp.getInstance().getNumRips()));

        }
        return instance;
    }

    /**
     * Makes a class of type RIPProvider which hands lease on RipService to the thread which calls for it.
     */
    private PrintRIPProvider(int num) {
        super(RIPProvider.RIPType.RIP_PRINT, num);
    }

    @GuardedBy("PrintRIPProvider.class")
    private static PrintRIPProvider instance;

}
