/*
 * Active message carrying a parity code, where 0 is none, 1 odd, 2 even, 3 mark and 4 space as the
 * proxy panel maps them. Performing it stores the code and refreshes the port's proxies.
 */
package onyx.core.comm;

import onyx.framework.activeobject.IActiveMessage;

class RemoteRS232Port$ParityChangeMessage implements IActiveMessage {
    private int newVal;
    final RemoteRS232Port port;

    public RemoteRS232Port$ParityChangeMessage(RemoteRS232Port port, int newVal) {
        this.port = port;
        this.newVal = newVal;
    }

    public void performAction() {
        port.parity = newVal;
        port.proxyManager.updateProxies();
    }
}
