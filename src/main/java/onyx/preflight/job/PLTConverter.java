package onyx.preflight.job;

import java.io.File;

import onyx.framework.utils.ErrorLog;

/**
 * Converts a Gerber plot (PLT) file into an EPS file that can be added as a source, telling a
 * listener how the conversion goes. The conversion needs the plot interpreter of the RIP, which
 * this installation does not have: the file is found, then its conversion is reported as failed.
 */
public class PLTConverter {

    /** Told about each step of a conversion. */
    public interface Listener {
        void foundPlt(File plt);

        void convertingPltToPS(File eps);

        void convertingPsToEps(File eps);

        void convertedPsToEps(File eps);

        void convertedPltToEps(File eps, boolean problem);

        void convertingEpsToJobFiles(File eps, int totalLayers);

        void convertedEpsToJobFiles(File eps, boolean problem, File message);
    }

    /**
     * Starts converting plt into eps.
     */
    public PLTConverter(File plt, File eps, Listener listener) {
        // The listener is called on the caller's thread before the constructor returns: the file
        // found, then a failed conversion. No eps is written, and no later steps are reported.
        listener.foundPlt(plt);
        ErrorLog.getInstance().logError("No plot interpreter available to convert " + plt.getAbsolutePath());
        listener.convertedPltToEps(eps, true);
    }
}
