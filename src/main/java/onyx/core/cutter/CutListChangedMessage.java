package onyx.core.cutter;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This <code>Message</code> is published on the system <code>Messenger</code> service
 * when a cutter instance of a cutter type has been created or deleted.
 */
public class CutListChangedMessage extends Message{

    /**
     * Published by AbstractCutterType after every create or delete of an instance, once the
     * settings file has been saved.
     */
    public static final MessageType MESSAGE_CUT_LIST_CHANGED = new MessageType ("onyx.core.cutter.CutListChangedMessage");

    public CutListChangedMessage () {
        super (MESSAGE_CUT_LIST_CHANGED);
    }
}
