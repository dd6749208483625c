package onyx.core.printservice;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.TimeElapsed;

/**
 * The PrintServiceFutureTask wraps a PrintRequest and the IPrintServicePlugin that will handle it, in order to pass
 * the processing to the background thread and block the UI from waiting. This allows a print to continue on the background
 * and update the IPrintStatusListener attached to the IPrintServicePlugin periodically.
 *
 * @see PrintRequest
 * @see IPrintServicePlugin
 */
class PrintServiceFutureTask extends FutureTask<Boolean> {

    private final IPrintServicePlugin printService;
    final PrintService service;

    /**
     * Creates a new PrintServiceFutureTask for the PrintRequest and IPrintServicePlugin that will be used.
     *
     * @param printService
     *          The plugin to handle the printing of the PrintRequest.
     * @param request
     *          The request to print.
     */

    public PrintServiceFutureTask(PrintService service, final IPrintServicePlugin printService, final PrintRequest request) {
        // Logs the request and start time, then runs the plugin synchronously on the pool thread;
        // the finally block logs the end even when doPrint throws.
        super(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TimeElapsed timeElapsed = new TimeElapsed(false);
                try {
                    ErrorLog.getInstance().logDebug(request.toString());
                    timeElapsed.startTime();
                    timeElapsed.formatToErrorLog("Starting the Print.");
                    return printService.doPrint(request);
                }
                catch (InterruptedException ie) {
                    // Restores the interrupt flag so the pool thread still sees the interruption
                    // after reporting failure.
                    Thread.currentThread().interrupt();
                    return false;
                }
                finally {
                    timeElapsed.stopTime();
                    timeElapsed.formatToErrorLog("Ending the Print.");
                }
            }
        });
        this.service = service;
        this.printService = printService;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The plugin is told to stop before the future is cancelled, so a running print is ended
        // even when mayInterruptIfRunning is false.
        printService.cancelPrint();
        return super.cancel(mayInterruptIfRunning);
    }
}
