package onyx.cutserver.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Published when a cut server setting changed; the value tells which (1: the user hot folders).
 */
public class CutServerSettingsChangedMessage extends Message
{
    public static final MessageType MESSAGE_CUT_SERVER_SETTINGS_CHANGED = new MessageType("onyx.cutserver.messages.CutServerSettingsChangedMessage");

    /** The user hot folders changed. */
    public static final int HOT_FOLDERS = 1;

    /**
     * Subscribers compare it against the constants, such as HOT_FOLDERS; CFIManager ignores any
     * other value.
     */
    public final int setting;

    public CutServerSettingsChangedMessage(int setting)
    {
        super(MESSAGE_CUT_SERVER_SETTINGS_CHANGED);
        this.setting = setting;
    }
}
