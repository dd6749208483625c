package onyx.core.printservice;

import onyx.printer.exception.PrintException;

/**
 * A simple implementation of the IPrintStatusListener interface. Prints updates to the {@link System#out System Console}.
 */
public class ConsolePrintStatusListener implements IPrintStatusListener {

    @Override
    public void handlePrintException(PrintException ex) {
        // A null exception is ignored rather than printed.
        if (ex != null) {
            System.out.println("PrintException encountered: " + ex.getLocalizedMessage());
        }
    }

    @Override
    public void printStatusUpdated(float percentComplete) {
        // Scales the 0..1 fraction to a whole percent and clamps it to 0..100, so 0.456 prints 45
        // and 1.3 prints 100; the cast truncates rather than rounds.
        int percent = Math.min(Math.max(0, (int) (percentComplete * 100.0)), 100);
        System.out.println("Print Progress Update: " + percent + " %");
    }
}
