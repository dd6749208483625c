package onyx.core.printservice;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import onyx.core.printer.NativePrintServicePlugin;
import onyx.core.printer.PrintMethod;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;

/**
 * The PrintService manages dispatching the processing of PrintRequests to the appropriate IPrintServicePlugin. It uses
 * a background ThreadPool to process requests synchronously so as to not block the UI.
 * <p>
 * Once a request has been submitted, it is wrapped in a PrintServiceFutureTask and placed on the Queue to be processed
 * by one of the Threads in the pool.
 *
 * @see PrintRequest
 * @see PrintServiceFutureTask
 * @see ThreadPoolExecutor
 */
public class PrintService {

    /**
     * Gets the current instance of the PrintService, creating it if it does not exist.
     *
     * @return
     *          The singleton instance of the PrintService.
     */
    public synchronized static PrintService getInstance() {
        // Called under the class lock, so only one instance is ever created even when first
        // requested from several threads.
        if (instance == null) {
            // Grab the property for the number of simultaneous prints.
            final String printsString = OnyxApp.getProperty("num_simultaneous_prints", "1");
            // A missing or unparsable property falls back to one print at a time.
            final int numSimultaneousPrints = DefaultParser.parseIntDefault(printsString, 1);
            instance = new PrintService(numSimultaneousPrints);
        }
        return instance;
    }

    private static PrintService instance;

    private final ThreadPoolExecutor printExecutor;
    private final AtomicBoolean printingEnabled;

    private PrintService(int numSimultaneousPrints) {
        // Setup the thread pool, specifying a maximum number of simultaneous threads dependent on the number of prints
        // allowed simultaneously
        printExecutor = new ThreadPoolExecutor(numSimultaneousPrints, numSimultaneousPrints,
                5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory(Thread.NORM_PRIORITY, "PrintServiceThread"));
        printingEnabled = new AtomicBoolean(true);
    }

    public void enablePrinting(boolean enable) {
        printingEnabled.set(enable);
    }

    public boolean isPrintingEnabled() {
        return printingEnabled.get();
    }

    /**
     * Submits a request to the print service. It is wrapped in a FutureTask and given to the Thread Pool, which will execute
     * it at the appropriate time.
     *
     * @param request
     *          The PrintRequest to queue up and execute when it gets to the head of the Queue.
     * @return
     *          A Future that can be used to monitor when the print has finished, and to get results or cancel the print.
     *
     * @see PrintServiceFutureTask
     */
    public Future<Boolean> submitRequest(PrintRequest request, IPrintStatusListener listener) {
        // Returns null while printing is disabled, so callers must check the result before using
        // the Future.
        if (!printingEnabled.get()) {
            return null;
        }

        IPrintServicePlugin printServicePlugin = null;
        PrintMethod appPrintMethod = PrintMethod.getAppPrintMethod();
        // RIP_QUEUE and PRINT_DIRECT share the native plugin; IMAGE_WRITER and SCREEN_PRINTER both
        // display on screen.
        switch (appPrintMethod) {
            case RIP_QUEUE:
                printServicePlugin = new NativePrintServicePlugin();
                break;
            case PRINT_DIRECT:
                printServicePlugin = new NativePrintServicePlugin();
                break;
            case IMAGE_WRITER:
            case SCREEN_PRINTER:
                printServicePlugin = new ScreenPrintServicePlugin();
                break;
            default:
                ErrorLog.getInstance().logError("The PrintRequest could not be handled because the printing method: " + appPrintMethod +
                        " is not currently supported!");
                // Unknown methods also return null instead of queuing anything.
                return null;
        }
        // The listener may be null, in which case the plugin sends no updates.
        printServicePlugin.registerListener(listener);

        // Create a FutureTask using the Plugin to do the print
        PrintServiceFutureTask ft = new PrintServiceFutureTask(this, printServicePlugin, request);
        // The task is queued and runs later on a pool thread; this call does not wait for the
        // print.
        printExecutor.execute(ft);
        return ft;
    }

}
