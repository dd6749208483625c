package onyx.core.printservice;

import onyx.printer.exception.PrintException;

/**
 * Told by an IPrintServicePlugin how a print is progressing and why it failed.
 */
public interface IPrintStatusListener {

    /**
     * @param percentComplete
     *          The part of the print done, from 0.0 to 1.0.
     */
    void printStatusUpdated(float percentComplete);

    /**
     * @param ex
     *          The error that stopped the print.
     */
    void handlePrintException(PrintException ex);

}
