/*
 * Message type and payload that carry a CustomCutMark to any subscriber listening for the
 * add-custom-mark type.
 */
package onyx.core.cutter;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class AddCustomMarkMessage extends Message {
    public static final MessageType ADD_CUSTOM_MARK_MESSAGE = new MessageType("onyx.core.page.annotate.AddCustomMarkMessage");

    public final CustomCutMark ccm;

    public AddCustomMarkMessage (CustomCutMark ccm) {
        super(ADD_CUSTOM_MARK_MESSAGE);
        this.ccm = ccm;
    }
}
