package onyx.core.source.colormanagement.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class ResetImageMessage extends Message {
	/** MessageType that means to reset the image */
	public static final MessageType MESSAGE_RESET_IMAGE = new MessageType(
			"onyx.core.source.sourcefilter.colorcorrection.ResetImageMessage");

	/**
	 * The default constructor.
	 */
	public ResetImageMessage() {
		super(MESSAGE_RESET_IMAGE);
	}
}
