/*
 * Keeps a list of HotFolders, each found by its File, that share one scheduled executor and one
 * poll delay read from application properties. Events from all folders flow through a single
 * HFListener to the manager's listeners. When a folder is added, its current files are sent as a
 * created event. When it is removed, its last known files are sent as deleted. The lock guards
 * both the folder list and the listener list.
 */
package onyx.core.hotfolder;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.utils.ErrorLog;

/**
 * <p>
 * Manages a group of "watch folders."
 * </p>
 * 
 */
public class HotFolderManager
{
    final Object lock = new Object();
    private final Collection<HotFolder> hotFolders = new LinkedList<HotFolder>();
    final Collection<IHotFolderListener> listeners = new Vector<IHotFolderListener>();

    private final IHotFolderListener updateListener = new HFListener(this);
    /**
     * The thread count comes from hotfolder_numthreads, default 1, so with the default all folders
     * poll on one low-priority thread.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(OnyxAppHelper.getIntProperty(
            "hotfolder_numthreads", 1), new PriorityThreadFactory(Thread.MIN_PRIORITY, "HotFolder Thread"));
    /**
     * Delay in milliseconds between polls, default 2000.
     */
    private final int updateDelay = OnyxAppHelper.getIntProperty("hotfolder_update_delay", 2000);

    public void addListener(final IHotFolderListener listener)
    {
        synchronized (this.lock)
        {
            this.listeners.add(listener);
        }
    }

    public void removeListener(final IHotFolderListener listener)
    {
        synchronized (this.lock)
        {
            this.listeners.remove(listener);
        }
    }

    public void createHotFolder(final File hotFolder, final FileFilter filter, final boolean recurse)
    {
        final HotFolder hf;
        // Registration is skipped when an equal File is already registered. Equality is by path,
        // so two different spellings of one folder count as different folders.
        if (this.getHotFolder(hotFolder) == null)
        {
            hf = new HotFolder(hotFolder, filter, recurse, this.updateDelay, this.executor);
            if (recurse)
            {
                ErrorLog.getInstance().logInfo("Creating a HotFolder (Recursive): " + hf.getFolderPath());
            }
            else
            {
                ErrorLog.getInstance().logInfo("Creating a HotFolder: " + hf.getFolderPath());
            }

            hf.addListener(this.updateListener);

            synchronized (this.lock)
            {
                this.hotFolders.add(hf);
            }

            // Report the files already present in the folder.
            this.updateListener.filesCreated(new HotFolderChangeEvent(hf.getFiles()));

            // The folder starts polling only after its initial files have been reported, so polls
            // report only changes since the snapshot taken when the HotFolder was built.
            hf.start();
        }
    }

    public void removeHotFolder(final File hotFolder)
    {
        final HotFolder hf = this.getHotFolder(hotFolder);

        if (hf != null)
        {
            // Polling is stopped and the bridge detached before the deleted event is sent, though
            // a poll already running may still deliver events.
            hf.stop();
            hf.removeListener(this.updateListener);

            ErrorLog.getInstance().logInfo("Removing a HotFolder: " + hf.getFolderPath());

            synchronized (this.lock)
            {
                this.hotFolders.remove(hf);
            }

            this.updateListener.filesDeleted(new HotFolderChangeEvent(hf.getFiles()));
        }
    }

    /**
     * 
     * 
     * @param folder
     *            The folder to look for;
     * @return Returns the HotFolder object for folder. If folder is not
     *         registered as a hotfolder, null is returned.
     */
    private HotFolder getHotFolder(final File folder)
    {
        synchronized (this.lock)
        {
            for (final HotFolder hf : this.hotFolders)
            {
                if (hf.getFolder().equals(folder))
                {
                    return hf;
                }
            }
        }
        return null;
    }

    public Collection<File> getFolders()
    {
        final LinkedList<File> folders = new LinkedList<File>();
        synchronized (this.lock)
        {
            for (final HotFolder hf : this.hotFolders)
            {
                folders.add(hf.getFolder());
            }
        }
        return folders;
    }

    public Collection<File> getFiles()
    {
        final LinkedList<File> files = new LinkedList<File>();
        synchronized (this.lock)
        {
            for (final HotFolder hf : this.hotFolders)
            {
                // Files are concatenated per folder, so a file under two overlapping folders
                // appears twice.
                files.addAll(hf.getFiles());
            }
        }
        return files;
    }

    public boolean isManagingFile(final File file)
    {
        // Builds the full file list on every call, so the cost grows with the number of watched
        // files.
        return this.getFiles().contains(file);
    }
}
