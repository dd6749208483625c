/*
 * Lets callers pick files to open or save through one API. It is backed by an AWT FileDialog when
 * SystemUtils.isMac() is true and by a Swing JFileChooser otherwise. The constructor picks the
 * backend once and stores it in dialog, and every later method checks heavyweight and casts dialog
 * to the matching type. Set the title, filters, selection mode and starting file first, then call
 * showOpenDialog or showSaveDialog. These run show, which waits for the user and records the
 * choice for getSelectedFile and getSelectedFiles.
 */
package onyx.framework.controls.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.SystemUtils;

/**
 *  A wrapper class for the Swing JFileChooser or the AWT FileDialog. This
 *  class allows an application using this wrapper to run on multiple platforms
 *  without code changes.
 *
 *  @see javax.swing.JFileChooser
 *  @see java.awt.FileDialog
 *
 */
@LanguageResourceKey("framework/controls/dialogs")
public class OnyxFileChooser
{
    /**
     * Holds either a FileDialog or a JFileChooser, matching heavyweight; the casts in every method
     * rely on that pairing.
     */
    private Container dialog;
    /**
     * OPEN or SAVE; in the Swing path show reads it to choose showSaveDialog or showOpenDialog,
     * and any value other than SAVE opens.
     */
    private int mode;
    /**
     * Set only by an approved show, so it stays null until then and keeps the previous choice when
     * a later dialog is cancelled.
     */
    private File[] selectedFiles;
    private Component parent;

    /**
     * True only when SystemUtils.isMac() returned true at construction, and it never changes
     * afterwards.
     */
    private boolean heavyweight;
    /**
     * Read at filter time by validForSelectionMode in the AWT path, so the wrapped filename filter
     * always checks the latest mode.
     */
    private int fileSelectionMode = FILES_ONLY;

    public static final int OPEN = 0;
    public static final int SAVE = 1;
    public static final int FILES_ONLY = 0;
    public static final int DIRECTORIES_ONLY = 1;
    public static final int FILES_AND_DIRECTORIES = 2;

    public OnyxFileChooser()
    {
        // The cast keeps a null argument unambiguous among the Frame, Dialog and Component
        // overloads, and the main constructor then falls back to OnyxApp.getOwningFrame().
        this((Component) null, null, OPEN);
    }

    public OnyxFileChooser(String dir)
    {
        this((Component) OnyxApp.getOwningFrame(), dir, OPEN);
    }

    public OnyxFileChooser(Frame parent, String dir)
    {
        this((Component) parent, dir, OPEN);
    }

    public OnyxFileChooser(Dialog parent, String dir)
    {
        this((Component) parent, dir, OPEN);
    }

    public OnyxFileChooser(Component parent, String dir)
    {
        this(parent, dir, OPEN);
    }

    public OnyxFileChooser(Frame parent, String dir, int mode)
    {
        // The cast selects the Component overload; without it this call would resolve to this same
        // constructor.
        this((Component) parent, dir, mode);
    }

    public OnyxFileChooser(Dialog parent, String dir, int mode)
    {
        this((Component) parent, dir, mode);
    }

    public OnyxFileChooser(Component parent, String dir, int mode)
    {
        if (parent == null)
        {
            parent = OnyxApp.getOwningFrame();
        }

        this.parent = parent;

        this.mode = mode;

        if (SystemUtils.isMac())
        {
            heavyweight = true;
        }

        if (heavyweight)
        {
            // FileDialog takes a Dialog or Frame owner, so any other Component parent falls back
            // to the owning frame.
            if (parent != null)
            {
                if (parent instanceof Dialog)
                {
                    dialog = new FileDialog((Dialog) parent);
                }
                else
                if (parent instanceof Frame)
                {
                    dialog = new FileDialog((Frame) parent);
                }
                else
                {
                    dialog = new FileDialog(OnyxApp.getOwningFrame());
                }
            }

            FileDialog fileDialog = (FileDialog) dialog;
            fileDialog.setDirectory(dir);
            // Any mode other than SAVE gives a load dialog, e.g. OPEN (0) or an unknown 5 both map
            // to FileDialog.LOAD.
            fileDialog.setMode((mode == SAVE) ? FileDialog.SAVE : FileDialog.LOAD);
        }
        else
        {
            // UIManager defaults are global, so these localized labels also apply to JFileChooser
            // instances created later; they are set before construction so this chooser picks them
            // up.
            UIManager.put("FileChooser.saveInLabelText", getDialogString("save_in"));
            UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
            UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
            UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
            UIManager.put("FileChooser.saveButtonText", getDialogString("save"));
            UIManager.put("FileChooser.openButtonText", getDialogString("open"));
            UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
            UIManager.put("FileChooser.saveDialogTitleText", getDialogString("save"));
            UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));            
            dialog = new JFileChooser(dir);
        }
    }
    
    /**
     *  Gets a string for this class from the resources directory.
     * 
     *  @param key which string to get
     *  @return the key's string
     */
    private String getDialogString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(OnyxFileChooser.class, key);
    }

    public void setTitle(String title)
    {
        if (heavyweight)
        {
            ((FileDialog) dialog).setTitle(title);
        }
        else
        {
            ((JFileChooser) dialog).setDialogTitle(title);
        }
    }

    /**
     * Returns true only when the user approved a choice, and only then replaces selectedFiles; a
     * false return leaves the earlier selection in place.
     */
    private boolean show()
    {
        boolean ok = false;

        if (heavyweight)
        {
            FileDialog fd = (FileDialog) dialog;
            fd.setVisible(true);

            // a null file means the user cancelled the dialog
            if (fd.getFile() != null)
            {
                // Directory and file name are joined without adding a separator, so /tmp/ and
                // a.txt give /tmp/a.txt.
                String path = fd.getDirectory() + fd.getFile();
                ok = true;
                selectedFiles = new File[1];
                selectedFiles[0] = new File(path);
            }
        }
        else
        {
            JFileChooser fc = (JFileChooser) dialog;

            int status;

            if (mode == SAVE)
            {
                status = fc.showSaveDialog(parent);
            }
            else
            {
                status = fc.showOpenDialog(parent);
            }

            if (status == JFileChooser.APPROVE_OPTION)
            {
                ok = true;

                // Single selection is wrapped in a one-element array, so getSelectedFiles has the
                // same shape in both cases.
                if (fc.isMultiSelectionEnabled())
                {
                    selectedFiles = fc.getSelectedFiles();
                }
                else
                {
                    selectedFiles = new File[1];
                    selectedFiles[0] = fc.getSelectedFile();
                }
            }
        }

        return ok;
    }

    /**
     * The AWT path passes the absolute path as the file name and passes null through unchanged.
     */
    public void setSelectedFile(File file)
    {
        if (heavyweight)
        {
            ((FileDialog) dialog).setFile(file == null ? null : file.getAbsolutePath());
        }
        else
        {
            ((JFileChooser) dialog).setSelectedFile(file);
        }
    }

    /**
     * Returns the first chosen file, or null before any approved show.
     */
    public File getSelectedFile()
    {
        if (selectedFiles != null &&
            selectedFiles.length > 0)
        {
            return selectedFiles[0];
        }

        return null;
    }

    /**
     * Returns the stored array itself, or null before any approved show, so a caller's changes to
     * it also show up in getSelectedFile.
     */
    public File[] getSelectedFiles()
    {
        return selectedFiles;
    }

    /**
     * The AWT path adapts the FileFilter to a FilenameFilter by rebuilding the File from directory
     * and name. It replaces any filename filter already on the FileDialog, including the one
     * setFileSelectionMode installs, so call this first.
     */
    public void setFilter(final FileFilter filter)
    {
        if (heavyweight)
        {
            FilenameFilter fnf =
                new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        return filter.accept(new File(dir, name));
                    }
                };

            ((FileDialog) dialog).setFilenameFilter(fnf);
        }
        else
        {
            ((JFileChooser) dialog).setFileFilter(filter);
        }
    }

    /**
     * Only the Swing path adds to a list of choices; the AWT path holds a single filename filter,
     * so this replaces it just as setFilter does.
     */
    public void addFilter(final FileFilter filter)
    {
        if (heavyweight)
        {
            FilenameFilter fnf =
                new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        return filter.accept(new File(dir, name));
                    }
                };

            ((FileDialog) dialog).setFilenameFilter(fnf);
        }
        else
        {
            ((JFileChooser) dialog).addChoosableFileFilter(filter);
        }
    }

    /**
     * Has no effect in the AWT path, where show always stores exactly one file.
     */
    public void setMultiSelectionEnabled(boolean enabled)
    {
        if (!heavyweight)
        {
            ((JFileChooser) dialog).setMultiSelectionEnabled(enabled);
        }
    }

    /**
     * Ignored in the AWT path.
     */
    public void setAcceptAllFileFilterUsed(boolean use)
    {
        if (!heavyweight)
        {
            ((JFileChooser) dialog).setAcceptAllFileFilterUsed(use);
        }
    }

    /**
     * In the AWT path this wraps whatever filter is already set, so a name must pass both that
     * filter and validForSelectionMode. Calling it twice nests the wrappers, and each one checks
     * the current fileSelectionMode.
     */
    public void setFileSelectionMode(int mode)
    {
        this.fileSelectionMode = mode;

        if (heavyweight)
        {
            final FileDialog fd = (FileDialog) dialog;
            final FilenameFilter filenameFilter = fd.getFilenameFilter();

            fd.setFilenameFilter(new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        // without a previous filter every name passes it
                        boolean valid = filenameFilter == null || filenameFilter.accept(dir, name);
                        if (valid)
                        {
                            valid = validForSelectionMode(new File(dir, name));
                        }
                        return valid;
                    }
                }
            );
        }
        else
        {
            ((JFileChooser) dialog).setFileSelectionMode(mode);
        }
    }

    /**
     * Always true in the Swing path, where the JFileChooser was given the mode directly, and for a
     * mode that matches no case. For example, with FILES_ONLY a directory yields false and a plain
     * file yields true.
     */
    final boolean validForSelectionMode(File file)
    {
        boolean valid = true;
        if (heavyweight)
        {
            switch (fileSelectionMode)
            {
                case FILES_ONLY:
                    {
                        if (file.isDirectory())
                        {
                            valid = false;
                        }
                    }
                    break;

                case DIRECTORIES_ONLY:
                    {
                        if (!file.isDirectory())
                        {
                            valid = false;
                        }
                    }
                    break;

                case FILES_AND_DIRECTORIES:
                    {
                        valid = true;
                    }
                    break;
            }
        }

        return valid;
    }

    /**
     * Applies to the Component held in dialog; in the Swing path that is the JFileChooser itself,
     * not a window around it.
     */
    public void setMinimumSize(int width,int height)
    {
        dialog.setMinimumSize(new Dimension(width,height));
    }

    /**
     * Overrides the constructor's mode. The FileDialog mode must be set here because show does not
     * read mode in the AWT path.
     */
    public boolean showOpenDialog()
    {
        if (heavyweight)
        {
            ((FileDialog) dialog).setMode(FileDialog.LOAD);
        }

        mode = OPEN;
        return show();
    }

    /**
     * Mirrors showOpenDialog for saving, switching both the FileDialog mode and the mode field to
     * SAVE before showing.
     */
    public boolean showSaveDialog()
    {
        if (heavyweight)
        {
            ((FileDialog) dialog).setMode(FileDialog.SAVE);
        }

        mode = SAVE;
        return show();
    }
}
