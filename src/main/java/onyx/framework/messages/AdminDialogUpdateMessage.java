package onyx.framework.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Asks the open preferences dialog to refresh its tabs.
 */
public class AdminDialogUpdateMessage extends Message
{
    /**
     * Types compare by name, so any type made from this class name matches.
     */
    public static final MessageType MESSAGE_ADMIN_DIALOG_UPDATE = new MessageType("onyx.framework.messages.AdminDialogUpdateMessage");

    public AdminDialogUpdateMessage()
    {
        super(MESSAGE_ADMIN_DIALOG_UPDATE);
    }
}
