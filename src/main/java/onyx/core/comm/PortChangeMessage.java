package onyx.core.comm;

import onyx.framework.activeobject.IActiveMessage;

/*
 * This is the message used to change the port that the LPTPort object sends
 * output to.
 */
class PortChangeMessage implements IActiveMessage {
	final LPTPort owner;
	private String newPort;
	
	/**
	 * Constructor for the message.
	 * 
	 * @param port The LPTPort whose port name is changed.
	 * @param newPort The new port to set the LPTPort instance to.
	 */
	public PortChangeMessage(LPTPort port,String newPort) {
		this.owner=port;
		this.newPort=newPort;
	}
		
	/**
	 * Applies the new port name and refreshes the proxies.
	 */
	public void performAction() {
		// The new name is used only on the next open(); an already open port keeps its current
		// device.
		this.owner.portName=newPort;
		// Keeps every proxy showing the same port name after the change.
		this.owner.proxyManager.updateProxies();
	}
}
