/*
 * A JFileChooser preset to show only folders and files ending in .xml or .xmf, in any case, with
 * multiple selection turned on. A static lastPath, shared by every instance, starts from the
 * browse_dir property. After each approved open or save it becomes the parent folder of the
 * selected file. Outside test mode it is also written back to that property, so later sessions
 * open there.
 */
package onyx.framework.controls.dialogs;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.ui.OnyxApp;

/**
 * A file-chooser dialog which remembers the last path used
 * 
 */
@LanguageResourceKey("framework/controls/dialogs")
public class XMLFileChooser extends JFileChooser {
    /**
     * Read once when the class loads; being static, every new chooser sees the folder from the
     * last approved dialog.
     */
    protected static String lastPath = OnyxApp.getProperty("browse_dir");
    // some file filtering
    private FileFilter xmlFilter;

    /**
     * When true, approved dialogs still update lastPath but do not write the browse_dir property.
     */
    private boolean doTest = false;

    private XMLFileChooser(boolean testMode) {
        doTest = testMode;
        setup();
    }
    
    public XMLFileChooser() {
        // Only this no-argument constructor starts in lastPath; the others use the directory or
        // view they are given.
        super(lastPath);
        setup();
    }

    public XMLFileChooser(String currentDirectory) {
        super(currentDirectory);
        setup();
    }

    public XMLFileChooser(File currentDirectory) {
        super(currentDirectory);
        setup();
    }

    public XMLFileChooser(FileSystemView fsv) {
        super(fsv);
        setup();
    }

    public XMLFileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
        setup();
    }

    public XMLFileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
        setup();
    }

    @Override
    public int showOpenDialog(Component parent) {
        final int choice = super.showOpenDialog(parent);
        if (choice == JFileChooser.APPROVE_OPTION) {
            // Stores the folder rather than the file, e.g. choosing /docs/a.xml stores /docs.
            lastPath = getSelectedFile().getParent();
            if (!doTest) OnyxApp.setProperty("browse_dir", lastPath);
        }
        return choice;
    }

    @Override
    public int showSaveDialog(Component parent) {
        final int choice = super.showSaveDialog(parent);
        if (choice == JFileChooser.APPROVE_OPTION) {
            lastPath = getSelectedFile().getParent();
            if (!doTest) OnyxApp.setProperty("browse_dir", lastPath);
        }
        return choice;
    }

    private void setup() {
        // create some file filters
        xmlFilter = new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) return true;
                String name = f.getName();
                // Because pos must be above 0, names with no dot, or whose only dot is the first
                // character, fail. So ".xml" is rejected, while "a.XML" passes once lowercased.
                int pos = name.lastIndexOf('.');
                if (pos > 0) {
                    String ext = name.subSequence(pos + 1, name.length()).toString().toLowerCase();
                    return (ext.equals("xml") || ext.equals("xmf"));
                }
                return false;
            }

            public String getDescription() {
                return "Quillon Markup Files";
            }
        };

        // add the file filters to file chooser
        addChoosableFileFilter(xmlFilter);
        // Adding and then selecting the filter makes it the active one when the dialog opens.
        setFileFilter(xmlFilter);

        setMultiSelectionEnabled(true);
    }

    /**
     * test stub
     * 
     * @param args
     */
    public static void main(String args[]) {
        // Test mode keeps this run from changing the saved browse_dir property.
        XMLFileChooser fc = new XMLFileChooser(true);
        fc.showSaveDialog(null);
        String path = fc.getSelectedFile().getAbsolutePath();
    }
}
