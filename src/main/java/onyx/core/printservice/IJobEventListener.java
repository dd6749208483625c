package onyx.core.printservice;

import onyx.printer.exception.PrintException;

/**
 * A print status listener that follows the progress of a print job only.
 */
public interface IJobEventListener extends IPrintStatusListener {

    /**
     * @param fractionCompleted
     *          The part of the job done, from 0.0 to 1.0.
     */
    void jobProgressUpdated(float fractionCompleted);

    @Override
    default void printStatusUpdated(float percentComplete) {
        // The plain status update is passed on as job progress, so implementors write only
        // jobProgressUpdated.
        jobProgressUpdated(percentComplete);
    }

    @Override
    default void handlePrintException(PrintException ex) {
    }
}
