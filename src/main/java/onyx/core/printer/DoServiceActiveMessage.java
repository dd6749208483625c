/*
 * Carries a print request as an active message; performAction re-enters doService with it, which
 * starts the job only when queueActiveMethod declines to queue it.
 */
package onyx.core.printer;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.IActiveMessage;

class DoServiceActiveMessage implements IActiveMessage {

    public final PrintServiceRequest request;
    final JNIPrintService service; 
 
    public DoServiceActiveMessage(JNIPrintService service, PrintServiceRequest request) {
        this.service = service;
        this.request = request;
    }

    public void performAction() {
        service.doService(request);
    }
}
