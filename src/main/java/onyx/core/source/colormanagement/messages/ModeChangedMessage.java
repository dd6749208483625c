package onyx.core.source.colormanagement.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class ModeChangedMessage extends Message {
	/** MessageType that means the mode was changed */
	public static final MessageType MESSAGE_MODE_CHANGED = new MessageType(
			"onyx.core.source.sourcefilter.colorcorrection.ModeChangedMessage");

	/**
	 * The mode is an int whose values are defined by the publisher and subscribers.
	 */
	private int mode;
	
	/**
	 * The constructor.
	 * 
	 * @param mode
	 *            The new mode.
	 */
	public ModeChangedMessage(int mode) {
		super(MESSAGE_MODE_CHANGED);
		this.mode = mode;
	}
	
	public int getMode(){
		return mode;
	}
}
