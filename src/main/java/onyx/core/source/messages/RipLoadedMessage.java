package onyx.core.source.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Message that is broadcast when a RIP has been loaded
 */
public class RipLoadedMessage extends Message 
{
    /* Message types */
	public static final MessageType MESSAGE_RIP_LOADED = new MessageType(RipLoadedMessage.class.getName());
    
    
    /**
     * Default constructor of class RipLoadedMessage
     *
     */
    public RipLoadedMessage() 
    {
        // The message carries no data; subscribers react to the type alone.
        super(MESSAGE_RIP_LOADED);
    }
    
}
