/*
 * Carries no payload, so subscribers act on its type alone. That type matches any MessageType
 * built with the same name string.
 */
package onyx.framework.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Asks the application to show its help.
 */
public class ShowHelpMessage extends Message
{
    public static final MessageType MESSAGE_SHOW_HELP = new MessageType("onyx.framework.messages.ShowHelpMessage");

    public ShowHelpMessage()
    {
        super(MESSAGE_SHOW_HELP);
    }
}
