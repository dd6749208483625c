package onyx.core.printer;

import onyx.core.requests.PrintServiceRequest;

/**
 * A print engine of the PrintProvider (RIP/printer, file, screen or system driver); it prints one
 * request at a time and answers through the request's response.
 */
public interface IPrintService {

    void doService(PrintServiceRequest request);

    /**
     * Asks the service to stop the request it is working on.
     */
    void cancelService();
}
