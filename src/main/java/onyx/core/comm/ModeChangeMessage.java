package onyx.core.comm;

import onyx.framework.activeobject.IActiveMessage;

/*
 * This is the message used to change the mode of an LPTPort.
 */
class ModeChangeMessage implements IActiveMessage {
	final LPTPort owner;
	private int newMode;
	
	/**
	 * Constructor for the message.
	 * 
	 * @param port The LPTPort whose mode is changed.
	 * @param mode The new mode to set the parallel port to.
	 */
	public ModeChangeMessage(LPTPort port,int mode) {
		this.owner=port;
		this.newMode=mode;
	}
			
	/**
	 * Applies the new mode and refreshes the proxies.
	 */
	public void performAction() {
		// The field is written directly, so it only takes effect on the next open(). Passing -1
		// from an unmatched combo entry is stored as is.
		this.owner.mode=newMode;
		// Refreshing proxies makes every open view show the mode that was just applied.
		this.owner.proxyManager.updateProxies();
	}
}
