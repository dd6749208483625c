/*
 * Toggles the rulervisible application property between true and false, then publishes
 * settings-changed and dialog-update messages so that listeners can refresh.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;

final class RulerVisibilityAction extends AbstractAction {
    public final void actionPerformed(ActionEvent ae) {
        String s = OnyxApp.getProperty("rulervisible");
        // A missing property counts as hidden, so the first toggle sets it to true; any value
        // other than false counts as shown.
        if ((s != null) && !s.equals("false")) {
            OnyxApp.setProperty("rulervisible", "false");
        } else {
            OnyxApp.setProperty("rulervisible", "true");
        }
        Messenger.publish(this, new AdminSettingsChangedMessage());
        Messenger.publish(this, new AdminDialogUpdateMessage());
    }
}
