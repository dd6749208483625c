package onyx.core.printer;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;

/**
 * This is a wrapper for <code>IServicePlugin</code>, which hides the active
 * object layer, this class runs the plugin's producer and consumer on
 * separate workers.
 * 
 */
public final class PluggablePrintService implements IPrintService {

    private final IActiveObjectDelegate activeDelegate = ActiveObjectDelegate.getActiveDelegate();
    private Worker consumer;
    private Worker producer;
    private IServicePlugin plugin;

    /**
     * Constructs a new PluggablePrintService for the given plugin.
     * 
     * @param plugin - IServicePlugin
     */
    public PluggablePrintService(IServicePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Kicks off a print service request.
     * 
     * @param request - PrintServiceRequest
     */
    @Override
    public void doService(final PrintServiceRequest request) {
        // When called off the active object's thread, the call is queued to run there and this
        // invocation returns; the queued copy then finds itself on that thread and falls through
        // to do the work.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {

            public void performAction() {
                doService(request);
            }
        })) {
            return;
        }

        // A null request or one with nothing printable is dropped silently, leaving any earlier
        // workers in place.
        if (request == null || request.printable == null) {
            return;
        }

        // The plugin must be initialized before its producer and consumer are fetched, since they
        // serve this request.
        plugin.initialize(request);
        producer = new Worker(plugin.getProducer());
        // Only the consumer gets the request's response.
        consumer = new Worker(plugin.getConsumer(), request.getResponse());

    }

    /**
     * Cancels current service.
     */
    @Override
    public void cancelService() {

        // Queued onto the active object's thread the same way as doService, so cancellation is
        // ordered with starting.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {

            public void performAction() {
                cancelService();
            }
        })) {
            return;
        }

        if (consumer != null) {
            consumer.cancel();
        }
        if (producer != null) {
            producer.cancel();
        }

        // The references are cleared only when both workers exist; if just one was set, it is
        // cancelled but kept.
        if (consumer != null && producer != null) {
            consumer = null;
            producer = null;
        }

        // The plugin is cancelled even when no workers were ever started.
        plugin.cancel();
    }


    // this interface plugin pattern is used to hide the producer, consumer
    // clutter in the print implementations
    interface IServicePlugin {

        /**
         * Prepares the plugin for the given request.
         * 
         * @param request
         */
        void initialize(PrintServiceRequest request);

        /**
         * Cancels given service.
         */
        void cancel();

        /**
         * Returns <code>IWorkMessage</code> that implements certain service.
         * 
         * @return the consumer work message
         */
        IWorkMessage getConsumer();

        /**
         * Returns producer IWorkMessage.
         * 
         * @return the producer work message
         */
        IWorkMessage getProducer();
    }
}
