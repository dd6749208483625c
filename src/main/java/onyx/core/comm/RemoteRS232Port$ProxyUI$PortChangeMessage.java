/*
 * Holds the panel rather than the port and reaches the port through it. Performing it sets the
 * port name to the chosen string and refreshes the port's proxies.
 */
package onyx.core.comm;

import onyx.framework.activeobject.IActiveMessage;

// Active message that changes the port name.
class RemoteRS232Port$ProxyUI$PortChangeMessage implements IActiveMessage {
    private String newPort;
    final RemoteRS232Port$ProxyUI ui;

    public RemoteRS232Port$ProxyUI$PortChangeMessage(RemoteRS232Port$ProxyUI ui, String port) {
        this.ui = ui;
        newPort = port;
    }

    public void performAction() {
        ui.port.portName = newPort;
        ui.port.proxyManager.updateProxies();
    }
}
