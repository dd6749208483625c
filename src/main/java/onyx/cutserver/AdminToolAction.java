/*
 * Swing action that publishes a ShowAdminToolMessage through the Messenger, with this action as
 * the sender.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messenger.Messenger;

final class AdminToolAction extends AbstractAction {
    public final void actionPerformed(ActionEvent ae) {
        Messenger.publish(this, new ShowAdminToolMessage());
    }
}
