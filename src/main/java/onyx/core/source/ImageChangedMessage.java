/*
 * Messenger message announcing that a Source's image changed, with a flag telling whether its size
 * changed too.
 */
package onyx.core.source;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class ImageChangedMessage extends Message {

	/**
	 * One shared type instance that both constructors pass to Message.
	 */
	public static final  MessageType MESSAGE_IMAGE_CHANGED = new MessageType("onyx.core.source.ImageChangedMessage");
	public final Source source;
	public final boolean sizeChanged;

	/**
	 * Without a flag, sizeChanged is false.
	 */
	public ImageChangedMessage(Source source) {
		super(MESSAGE_IMAGE_CHANGED);
		this.source = source;
		this.sizeChanged = false;
	}
	
	public ImageChangedMessage(Source source, boolean sizeChanged)
	{
		super(MESSAGE_IMAGE_CHANGED);
		this.source = source;
		this.sizeChanged = sizeChanged;
	}
}
