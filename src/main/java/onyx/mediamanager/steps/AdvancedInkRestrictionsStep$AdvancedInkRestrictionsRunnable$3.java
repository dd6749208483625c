package onyx.mediamanager.steps;

import onyx.core.printservice.IPrintStatusListener;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.printer.exception.PrintException;

/**
 * Follows one copy of the swatch print: shows its progress with the time left, estimated from
 * the time the copy has taken so far, and shows the error that stops it.
 */
class AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$3 implements IPrintStatusListener
{
    final AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable runnable;

    AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$3(AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable runnable)
    {
        this.runnable = runnable;
    }

    public void printStatusUpdated(float percentComplete)
    {
        // Milliseconds since the runnable's start time for this copy.
        long elapsed = System.currentTimeMillis() - runnable.startTime;
        // Same estimate as while ripping: 10 s at 0.25 done leaves 30 s.
        if (percentComplete > 0)
        {
            runnable.timeRemaining = elapsed / percentComplete - elapsed;
        }
        // Time left is sent in whole seconds, truncated: 29 900 ms shows as 29.
        runnable.step.chooseRestrictionsStep.setPrintStatus(runnable.currentJob, runnable.copies, percentComplete,
                StatusDisplayPanel.DisplayStatus.PRINTING, "Printing", (int) (runnable.timeRemaining / 1000.0));
    }

    public void handlePrintException(PrintException ex)
    {
        // An error shows zero progress and zero time left, with the exception's message as the
        // status text.
        runnable.step.chooseRestrictionsStep.setPrintStatus(runnable.currentJob, runnable.copies, 0,
                StatusDisplayPanel.DisplayStatus.ERROR, ex.getMessage(), 0);
    }
}
