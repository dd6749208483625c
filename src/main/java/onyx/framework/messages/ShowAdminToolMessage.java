package onyx.framework.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Asks the application to show its preferences (admin) dialog.
 */
public class ShowAdminToolMessage extends Message
{
    /**
     * Equal to any MessageType built from the same name string.
     */
    public static final MessageType MESSAGE_SHOW_ADMIN_TOOL = new MessageType("onyx.framework.messages.ShowAdminToolMessage");

    public ShowAdminToolMessage()
    {
        super(MESSAGE_SHOW_ADMIN_TOOL);
    }
}
