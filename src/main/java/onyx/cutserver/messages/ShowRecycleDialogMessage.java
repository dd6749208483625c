/*
 * A message with no payload: its only content is the MessageType below, whose string is the
 * class's full name, and subscribers register for that constant.
 */
package onyx.cutserver.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Asks the frame to show the recycle dialog.
 */
public class ShowRecycleDialogMessage extends Message
{
    public static final MessageType MESSAGE_SHOW_RECYCLE_DIALOG = new MessageType("onyx.cutserver.messages.ShowRecycleDialogMessage");

    public ShowRecycleDialogMessage()
    {
        super(MESSAGE_SHOW_RECYCLE_DIALOG);
    }
}
