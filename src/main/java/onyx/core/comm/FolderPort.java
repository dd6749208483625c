package onyx.core.comm;

import java.io.File;

import javax.swing.JComponent;

import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Port that writes each job to its own file in a chosen folder. Drivers name the file with
 * setFile(...) before open(); without a name, open() makes a time-stamped one.
 */
public class FolderPort extends FilePort
{
    private String folder;

    /**
     * @param readable whether read() may read the file back
     * @param writable whether write() may write the file
     * @param name sub-folder of the user's home folder used until a folder is chosen; null or
     *        empty for the home folder itself
     */
    public FolderPort(boolean readable, boolean writable, String name)
    {
        super(readable, writable);
        // No fixed name: until setFile is called, each open makes a new time-stamped file.
        this.fileName = null;
        File home = new File(System.getProperty("user.home"));
        // E.g. name "cuts" gives the folder cuts inside the user's home folder.
        this.folder = (name == null || name.isEmpty() ? home : new File(home, name)).getPath();
    }

    public String getFolder()
    {
        return folder;
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
        if (proxyManager != null) proxyManager.updateProxies();
    }

    /** Names the file that the next open() writes in the folder. */
    public void setFile(String name)
    {
        // The name stays in force for every later open until changed; null goes back to
        // time-stamped names.
        this.fileName = name;
    }

    /** The named file, else a new time-stamped one for each job. */
    protected File getFile()
    {
        if (fileName != null)
            return new File(folder, fileName);
        // Checked only for existence; the file itself is made later by open().
        long stamp = System.currentTimeMillis();
        File file;
        // Counts up from the current millisecond until a name is free; e.g. if cut_1000.out
        // exists, cut_1001.out is used.
        while ((file = new File(folder, "cut_" + stamp + ".out")).exists())
            stamp++;
        return file;
    }

    public PortType type()
    {
        return PortType.Folder;
    }

    public String toString()
    {
        return PortType.Folder.toFancyString();
    }

    public JComponent createProxy(UIProperty property, UIType type)
    {
        return proxyManager.addProxy(new ProxyUI(this, true));
    }
}
