/*
 * Active message carrying a new stop-bit count. Performing it stores the value in the port's field
 * and then has the port's proxies refresh.
 */
package onyx.core.comm;

import onyx.framework.activeobject.IActiveMessage;

class RemoteRS232Port$StopChangeMessage implements IActiveMessage {
    private int newVal;
    final RemoteRS232Port port;

    public RemoteRS232Port$StopChangeMessage(RemoteRS232Port port, int newVal) {
        this.port = port;
        this.newVal = newVal;
    }

    public void performAction() {
        port.stopBits = newVal;
        port.proxyManager.updateProxies();
    }
}
