package onyx.preflight.job.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Published once the layout window has opened for the first time.
 */
public class PreflightWindowOpenedMessage extends Message
{
    /**
     * The type subscribers register for; it is named after this class's full name.
     */
    public static final MessageType MESSAGE_PREFLIGHT_WINDOW_OPENED = new MessageType("onyx.preflight.job.messages.PreflightWindowOpenedMessage");

    public PreflightWindowOpenedMessage()
    {
        super(MESSAGE_PREFLIGHT_WINDOW_OPENED);
    }
}
