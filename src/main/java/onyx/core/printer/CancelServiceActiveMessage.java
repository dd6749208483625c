/*
 * Wraps a cancel request as an active message whose action calls cancelService on the held
 * service.
 */
package onyx.core.printer;

import onyx.framework.activeobject.IActiveMessage;

class CancelServiceActiveMessage implements IActiveMessage {
    final JNIPrintService service;
    
    CancelServiceActiveMessage(JNIPrintService service) {
        this.service = service;
    }

    public void performAction() {
        service.cancelService(); 
    }
}
