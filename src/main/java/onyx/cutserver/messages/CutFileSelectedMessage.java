package onyx.cutserver.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Published when the cut files chosen in a cutter's file list change.
 */
public class CutFileSelectedMessage extends Message
{
    /**
     * Carries no data, so subscribers have to fetch the current selection themselves.
     */
    public static final MessageType MESSAGE_CUT_FILE_SELECTED = new MessageType("onyx.cutserver.messages.CutFileSelectedMessage");

    public CutFileSelectedMessage()
    {
        super(MESSAGE_CUT_FILE_SELECTED);
    }
}
