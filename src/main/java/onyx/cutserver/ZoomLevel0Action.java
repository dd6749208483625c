/*
 * Swing action that publishes a ZoomMessage with level 0 through the Messenger, with this action
 * as the sender.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import onyx.framework.messages.ZoomMessage;
import onyx.framework.messenger.Messenger;

final class ZoomLevel0Action extends AbstractAction {
    public final void actionPerformed(ActionEvent ae) {
        Messenger.publish(this, new ZoomMessage(0));
    }
}
