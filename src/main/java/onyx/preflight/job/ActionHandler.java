/*
 * Routes each tray menu selection to its action by comparing the event source with the tray's menu
 * item fields. Job and source commands go to the tray's JobManager. Exit shuts the app down,
 * preferences are requested through a published message, and recalibration and help open dialogs.
 * A source that matches none of the items is ignored.
 */
package onyx.preflight.job;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

/**
 * Dispatches the tray menu selections of a {@link PreflightSystemTray}.
 */
class ActionHandler implements ActionListener {
    final PreflightSystemTray tray;

    ActionHandler(PreflightSystemTray tray) {
        this.tray = tray;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The item fields are only assigned once the tray's getAppMenu has built the popup, so
        // before that no branch can match.
        if(e.getSource().equals(tray.exitItem)) {
            ErrorLog.getInstance().logInfo(
                    "Shutting down per tray-request");
            tray.app.shutdown();
        } else if(e.getSource().equals(tray.openJobMenu)) {
            tray.jobManager.openDocument();

        } else if(e.getSource().equals(tray.saveJobMenu)) {
            tray.jobManager.saveDocument();

        } else if(e.getSource().equals(tray.addSourceMenu)) {
            tray.jobManager.showOpenFileDialog();

        } else if(e.getSource().equals(tray.deleteSourceMenu)) {
            tray.jobManager.deleteActiveSource();

        } else if(e.getSource().equals(tray.clearSourcesMenu)) {
            tray.jobManager.deleteAllSources();

        } else if(e.getSource().equals(tray.appSettingsMenu)) {
            // Preferences are not opened here; a ShowAdminToolMessage is published through
            // Messenger for any subscriber to handle.
            Messenger.publish(this, new ShowAdminToolMessage());

        } else if(e.getSource().equals(tray.recalibrateMenu)) {
            tray.showRecalibrateDialog();
        } else if(e.getSource().equals(tray.helpMenu)) {
            OnyxApp.showHelp();
        }
    }
}
