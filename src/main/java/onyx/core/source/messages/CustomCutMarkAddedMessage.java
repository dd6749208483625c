package onyx.core.source.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Message that is broadcast when new custom cutmark is added
 */
public class CustomCutMarkAddedMessage extends Message
{
    /* Message types */
    public static final MessageType MESSAGE_CUSTOM_CUTMARK_ADDED = new MessageType(CustomCutMarkAddedMessage.class.getName());
    
    
    public CustomCutMarkAddedMessage()
    {
        // Every instance shares one type, keyed by the class name.
        super(MESSAGE_CUSTOM_CUTMARK_ADDED);
    }
}
