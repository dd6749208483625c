package onyx.core.marks;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import net.jcip.annotations.GuardedBy;

import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileType;
import onyx.framework.utils.FileType.FileTypeInfo;

@LanguageResourceKey("core/marks")
public class CustomCropMarkFileChooser extends JFileChooser
{
    /**
     * Creates a file chooser pointing to the last browsed directory.
     */
    public CustomCropMarkFileChooser()
    {
        // Starts in the last approved directory, shared across all instances.
        super(lastPath);
        setup();
    }

    /**
     * Creates a file chooser using the given path.
     * Passing in a null string will make the file chooser point to the user's home directory.
     *
     * @param currentDirectoryPath a String giving the path to a directory or
     *                             <code>null</code> for the user's home directory
     */
    public CustomCropMarkFileChooser(String currentDirectoryPath)
    {
        super(currentDirectoryPath);
        setup();
    }

    /**
     * Creates a file chooser using the given {@link File} as the path.
     * Passing in a null file will make the file chooser point to the user's home directory.
     *
     * @param currentDirectory a <code>File</code> object specifying
     *                         the path to a directory, or <code>null</code>
     */
    public CustomCropMarkFileChooser(File currentDirectory)
    {
        super(currentDirectory);
        setup();
    }

    /**
     * Creates a file chooser using the given {@link FileSystemView}.
     *
     * @param fsv a <code>FileSystemView</code>
     */
    public CustomCropMarkFileChooser(FileSystemView fsv)
    {
        super(fsv);
        setup();
    }

    /**
     * Creates a file chooser using the given current directory and {@link FileSystemView}.
     *
     * @param currentDirectory a <code>File</code> object specifying the path to a directory
     * @param fsv              a <code>FileSystemView</code>
     */
    public CustomCropMarkFileChooser(File currentDirectory, FileSystemView fsv)
    {
        super(currentDirectory, fsv);
        setup();
    }

    /**
     * Creates a file chooser using the given current directory path and {@link FileSystemView}.
     *
     * @param currentDirectoryPath a <code>String</code> specifying a file system path
     * @param fsv                  a <code>FileSystemView</code>
     */
    public CustomCropMarkFileChooser(String currentDirectoryPath, FileSystemView fsv)
    {
        super(currentDirectoryPath, fsv);
        setup();
    }

    /**
     * Shows the open dialog and remembers the directory of the approved selection.
     *
     * @return the dialog's return state
     */
    public int showOpenDialog(Component parent)
    {
        int i = super.showOpenDialog(parent);

        // lastPath is static and shared, so it is updated under the class lock named in its
        // GuardedBy.
        if (i == JFileChooser.APPROVE_OPTION) synchronized(CustomCropMarkFileChooser.class)
        {
            // The parent directory, not the file, is kept and saved as the browse_dir property for
            // the next session.
            lastPath = getSelectedFile().getParent();
            OnyxApp.setProperty("browse_dir", lastPath);
        }

        return i;
    }

    private void setup()
    {
        // Combined filter listing every supported crop mark type; zip files are always hidden even
        // if the type check would accept them.
        FileFilter allFiles = new FileFilter()
        {
            public boolean accept(File f) {
                if (f == null) return false;
                if (f.getName().toLowerCase().endsWith(".zip")) {
                    return false;
                }
                // Directories stay visible so the user can navigate.
                if (f.isDirectory()) {
                    return true;
                }
                // Any failure while checking the type hides the file instead of breaking the
                // dialog.
                try {
                    return FileType.isCropMarkSupported(f.getAbsolutePath());
                } catch (Exception e) {
                    return false;
                }
            }

            public String getDescription()
            {
                return ResourceProvider.Factory.getInstance().getString(ImageFileChooser.class, 
                        "images");
            }
        };
        addChoosableFileFilter(allFiles);
        
        ArrayList<FileTypeInfo> allTypes = FileType.getCropMarkTypes();
        for (FileTypeInfo fType: allTypes)
            addChoosableFileFilter(new CustomCropMarkFilter(fType));
        
        // The combined filter is picked by default, over the per-type ones added above.
        setFileFilter(allFiles);

        // Only one mark image can be chosen; showOpenDialog reads getSelectedFile.
        setMultiSelectionEnabled(false);
    }

    private static class CustomCropMarkFilter extends FileFilter
    {
        private final String[] exts;
        private final String desc;

        CustomCropMarkFilter(FileTypeInfo info)
        {
            exts = info.getExtensions();
            desc = info.getDescription();
        }

        public boolean accept(File f)
        {
            // Zip files are hidden here too, so every filter agrees with the combined one.
            if (f.getName().toLowerCase().endsWith(".zip")) {
                return false;
            }
            if (f.isDirectory()) return true;

            for (String ext : exts)
            {
                // Match is on the lowercased path, so extensions must be given in lowercase to
                // match.
                if (f.getAbsolutePath().toLowerCase().endsWith(ext)) 
                    return true;
            }

            return false;
        }

        public String getDescription()
        {
            return desc;
        }
    }
    
	@GuardedBy("CustomCropMarkFileChooser.class")
    private static String lastPath = OnyxApp.getProperty("browse_dir");
}
