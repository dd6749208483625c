/*
 * Carries no data, so subscribers recognise it only by its type. Types compare by name, so the
 * name string is what links publishers and receivers.
 */
package onyx.framework.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Published when the administrator settings (preferences) have changed.
 */
public class AdminSettingsChangedMessage extends Message
{
    public static final MessageType MESSAGE_ADMIN_SETTINGS_CHANGED = new MessageType("onyx.framework.messages.AdminSettingsChangedMessage");

    public AdminSettingsChangedMessage()
    {
        super(MESSAGE_ADMIN_SETTINGS_CHANGED);
    }
}
