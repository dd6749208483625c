package onyx.mediamanager.steps;

import onyx.core.printservice.IPrintStatusListener;
import onyx.printer.exception.PrintException;

/**
 * Print status listener of the swatch steps: told the progress with the time left, and when the
 * print completes or stops.
 */
interface IPrintJobListener extends IPrintStatusListener
{
    void printCompleted();

    void printStopped();

    /**
     * @param percentCompleted the part of the print done, from 0.0 to 1.0
     * @param totalTimeRemaining seconds left, -1 when unknown
     */
    void updateStatus(float percentCompleted, int totalTimeRemaining);

    @Override
    default void printStatusUpdated(float percentComplete)
    {
        // Status from the print service carries no time estimate, so -1 (unknown) is passed on.
        updateStatus(percentComplete, -1);
    }

    @Override
    default void handlePrintException(PrintException ex)
    {
        // An exception ends the print as stopped; the exception itself goes no further.
        printStopped();
    }
}
