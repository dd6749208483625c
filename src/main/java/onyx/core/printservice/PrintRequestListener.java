package onyx.core.printservice;

import onyx.printer.exception.PrintException;

/**
 * A print status listener that is told each time its print request has made progress.
 */
public interface PrintRequestListener extends IPrintStatusListener {

    /**
     * @param request
     *          The request that made progress, or null when the plugin does not name it.
     */
    void printRequestProgressUpdate(PrintRequest request);

    @Override
    default void printStatusUpdated(float percentComplete) {
        // A status update names no request, so the listener gets null and the fraction is dropped.
        printRequestProgressUpdate(null);
    }

    @Override
    default void handlePrintException(PrintException ex) {
    }
}
