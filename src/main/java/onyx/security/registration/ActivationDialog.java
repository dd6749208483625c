package onyx.security.registration;

import java.io.File;

import onyx.framework.ui.OnyxApp;

/**
 * Activation of a licence through the licence server. Its settings file (a properties file with
 * "server" and "port") names the server; the providers read it on every activation.
 */
public class ActivationDialog {

    private static final String SETTINGS_FILE = "activation.ini";

    /**
     * @return the activation settings file in the settings folder (the working folder when no
     *         settings folder is set); it need not exist
     */
    public static File getSettingsIni() {
        String dir = OnyxApp.getProperty(OnyxApp.SETTINGS_DIR);
        // A missing settings folder falls back to the working folder.
        return new File(dir == null ? "." : dir, SETTINGS_FILE);
    }
}
