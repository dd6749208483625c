package onyx.preflight.job.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Published by a page's layout manager when it turns automatic arranging off.
 */
public class AutoArrangeDisabledMessage extends Message
{
    /**
     * The type subscribers register for; it is named after this class's full name.
     */
    public static final MessageType MESSAGE_AUTO_ARRANGE_DISABLED = new MessageType("onyx.preflight.job.messages.AutoArrangeDisabledMessage");

    public AutoArrangeDisabledMessage()
    {
        super(MESSAGE_AUTO_ARRANGE_DISABLED);
    }
}
