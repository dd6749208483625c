/*
 * Swing action that publishes a ShowHelpMessage through the Messenger, with this action as the
 * sender.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import onyx.framework.messages.ShowHelpMessage;
import onyx.framework.messenger.Messenger;

final class HelpAction extends AbstractAction {
    public final void actionPerformed(ActionEvent ae) {
        Messenger.publish(this, new ShowHelpMessage());
    }
}
