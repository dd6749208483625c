/*
 * Active message carrying a new baud rate. Performing it writes the value straight into the port's
 * field and then asks the port's proxies to refresh.
 */
package onyx.core.comm;

import onyx.framework.activeobject.IActiveMessage;

class RemoteRS232Port$BaudChangeMessage implements IActiveMessage {
    private int newVal;
    final RemoteRS232Port port;

    public RemoteRS232Port$BaudChangeMessage(RemoteRS232Port port, int newVal) {
        this.port = port;
        this.newVal = newVal;
    }

    public void performAction() {
        port.baudRate = newVal;
        port.proxyManager.updateProxies();
    }
}
