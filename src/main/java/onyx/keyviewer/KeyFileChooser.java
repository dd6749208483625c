package onyx.keyviewer;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

/**
 * File chooser for key files that remembers the last browsed directory across instances and
 * sessions through the "keyfile_browse_dir" application property.
 */
@LanguageResourceKey("keyviewer")
public class KeyFileChooser extends JFileChooser {
    /**
     * The last path we browsed to.
     */
    private static String lastPath = OnyxApp.getProperty("keyfile_browse_dir");

    /**
     * Creates a new instance of {@code KeyFileChooser}.
     */
    public KeyFileChooser() {
        // Starts in the remembered directory rather than the caller's choice.
        super(lastPath);
    }

    /**
     * Creates a new instance of {@code KeyFileChooser}.
     * 
     * @param currentDirectoryPath
     *            the directory path to start in
     */
    public KeyFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    /**
     * Creates a new instance of {@code KeyFileChooser}.
     * 
     * @param currentDirectory
     *            the directory to start in
     */
    public KeyFileChooser(File currentDirectory) {
        super(currentDirectory);
    }

    /**
     * Open dialog setup.
     * 
     * @param parent
     *            the parent component of the dialog
     * @param title
     *            the dialog title
     * @param extension
     *            the file extension to accept
     * @param description
     *            the description of the file filter
     * 
     * @return the return state of the file chooser
     */
    public int showOpenDialog(Component parent, String title,
            String extension, String description) {
        setupDialog(title, description, extension);
        int returnVal;
        if ((returnVal = super.showOpenDialog(parent)) == JFileChooser.APPROVE_OPTION) {
            // Only an approved selection updates the remembered directory; a cancelled or failed
            // dialog leaves it unchanged.
            lastPath = getSelectedFile().getParent();
            // Persisted so the next session opens in the same place.
            OnyxApp.setProperty("keyfile_browse_dir", lastPath);
        }
        return (returnVal);
    }

    /**
     * Save dialog setup.
     * 
     * @param parent
     *            the parent component of the dialog
     * @param title
     *            the dialog title
     * @param extension
     *            the file extension to accept
     * @param description
     *            the description of the file filter
     * 
     * @return the return state of the file chooser
     */
    public int showSaveDialog(Component parent, String title,
            String extension, String description) {
        setupDialog(title, description, extension);
        int returnVal;
        if ((returnVal = super.showSaveDialog(parent)) == JFileChooser.APPROVE_OPTION) {
            lastPath = getSelectedFile().getParent();
            OnyxApp.setProperty("keyfile_browse_dir", lastPath);
        }
        return (returnVal);
    }
    
    /**
     * Performs the common dialog setup: title, file filter and selection mode.
     * 
     * @param title
     *            the dialog title
     * @param description
     *            the description of the file filter
     * @param extension
     *            the file extensions to accept, separated by ';'
     */
    private void setupDialog(String title, String description, String extension) {
        // Directories are always accepted so the user can still navigate into them while only key
        // files are listed.
        FileFilter keyFileFilter = new FileFilter() {

            public boolean accept(File f) {
                boolean accepted = false;
                if (f.isDirectory()) {
                    accepted = true;
                } else {
                    String name = f.getName();
                    int i;
                    // Compares only the text after the last dot, lower-cased, with each
                    // ';'-separated extension, so "a.KEYFILE" matches when extension is "keyfile"
                    // and "a.v2c" when it is "key;v2c"; a name with no dot is rejected. The
                    // extensions must therefore be passed in lower case without a leading dot.
                    accepted = ((i = name.lastIndexOf('.')) != -1) &&
                                     Arrays.asList(extension.split(";")).contains(name.substring(i + 1).toLowerCase());
                }
                return (accepted);
            }

            public String getDescription() {
                return (description);
            }
        };
        setDialogTitle(title);
        setFileFilter(keyFileFilter);
        // Removes the "All Files" choice so this filter is the only one offered.
        setAcceptAllFileFilterUsed(false);
        setMultiSelectionEnabled(false);
    }

    @Override
    public void approveSelection() {
        // Open dialogs are approved unchanged; only saves get the extension and overwrite checks.
        if (getDialogType() == JFileChooser.SAVE_DIALOG) {
            File newPDFFile = getSelectedFile();
            // Appends ".keyfile" when the name does not already end in "keyfile", so the existence
            // check below looks at the file that will actually be written.
            if (!newPDFFile.getName().toLowerCase().endsWith("keyfile")) {
                newPDFFile = new File(
                        newPDFFile.getParentFile(),
                        newPDFFile.getName() + ".keyfile");
            }
            if (newPDFFile.exists()) {
                ConfirmDialog pageSetupDialog = new ConfirmDialog(
                        true,
                        getString("confirm_overwrite_keyfile"),
                        getString("confirm_overwrite_question"),
                        false);
                pageSetupDialog.showDialog(this, true);
                // Returning without calling the superclass keeps the dialog open, letting the user
                // pick another name.
                if (!pageSetupDialog.yesPressed()) {
                    return;
                }
            }
            super.approveSelection();
        } else {
            super.approveSelection();
        }
    }

    /**
     * Returns a localized string for this class.
     * 
     * @param key
     *            the string name to retrieve from the resource file
     * 
     * @return the string value assigned to the key
     */
    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(
                KeyFileChooser.class, key);
    }
}
