package onyx.core.printservice;

/**
 * Implementations receive one request per doPrint call; the caller creates a new plugin for each
 * submitted request.
 */
public interface IPrintServicePlugin {

    /**
     * Registers a new IPrintStatusListener to receive updates from this plugin.
     *
     * @param listener
     *          The new listener. If null, then the existing listener will be removed, and won't receive any updates
     */
    void registerListener(IPrintStatusListener listener);

    /**
     * The main entry point for this plugin, processes a PrintRequest synchronously, returns the result.
     *
     * @param request
     *          The PrintRequest to process.
     * @return
     *          Whether or not the PrintRequest was processed.
     */
    boolean doPrint(PrintRequest request) throws InterruptedException;

    /**
     * Cancels the print currently being processed by this plugin.
     */
    void cancelPrint();

}
