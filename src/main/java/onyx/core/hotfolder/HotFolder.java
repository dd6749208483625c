/*
 * Polls one folder, optionally with its subfolders, and tracks the set of files seen there. Each
 * poll lists the files that pass the filter and compares them with the stored set. When they
 * differ, it replaces the set and tells each listener which files appeared and which vanished.
 * start schedules these polls on the given executor and stop cancels them. The constructor takes a
 * first snapshot without firing events, so this class never reports files already present as
 * created. The lock guards knownFiles and the scheduled future.
 */
package onyx.core.hotfolder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.utils.ErrorLog;

public class HotFolder
{
    private final Object lock = new Object();
    /**
     * Listeners are kept in a synchronized Vector and are iterated during notification without the
     * lock.
     */
    private final Vector<IHotFolderListener> listeners = new Vector<IHotFolderListener>();

    private final Vector<File> knownFiles = new Vector<File>();
    private final File hotFolder;
    private final FileFilter fileFilter;
    private final boolean recurse;

    private int delay;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> updateFuture;

    public HotFolder(final String path, final boolean recurse)
    {
        this(path, null, recurse);
    }

    public HotFolder(final String path, final FileFilter filter, final boolean recurse)
    {
        // The path constructors poll with a one second delay on their own single-thread executor
        // with minimum-priority threads.
        this(new File(path), filter, recurse, 1000, Executors.newScheduledThreadPool(1, new PriorityThreadFactory(
                Thread.MIN_PRIORITY)));
    }

    /**
     * Creates a new HotFolder that uses the filter to watch for files.
     */
    public HotFolder(final File hotFolder, final FileFilter filter, final boolean recurse, final int delay,
            final ScheduledExecutorService executor)
    {
        this.fileFilter = filter;
        this.recurse = recurse;
        this.delay = delay;
        this.executor = executor;

        this.hotFolder = hotFolder;
        // Check the hotFolder.
        if (!this.hotFolder.exists())
        {
            // A missing or non-folder path is only logged. The object is still built, and polls
            // will then see no files, or, for a plain file, just that file.
            ErrorLog.getInstance().logError(
                    "The HotFolder cannot correctly monitor this location.  " + "The file at " + hotFolder
                            + " does not exist!");
        }
        else if (!this.hotFolder.isDirectory())
        {
            ErrorLog.getInstance().logError(
                    "The HotFolder cannot correctly monitor this location.  " + "The path " + hotFolder
                            + " does not specify a folder!");
        }
        updateKnownFiles(false);
    }

    public void addListener(final IHotFolderListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(final IHotFolderListener listener)
    {
        this.listeners.remove(listener);
    }

    /**
     * Starts monitoring hotFolder until stop is called.
     */
    public void start()
    {
        synchronized (this.lock)
        {
            // With a fixed delay, the first poll runs one delay after start and each later poll
            // waits that long after the previous one ends, so polls of one folder never overlap.
            this.updateFuture = this.executor.scheduleWithFixedDelay(new FolderMonitorTask(this), this.delay,
                    this.delay, TimeUnit.MILLISECONDS);
        }
    }

    /** Stops monitoring hotFolder */
    public void stop()
    {
        synchronized (this.lock)
        {
            if (this.updateFuture != null)
            {
                // cancel(false) lets a poll already running finish, so one more round of events
                // can arrive after stop returns.
                this.updateFuture.cancel(false);
            }
        }
    }

    public File getFolder()
    {
        return this.hotFolder;
    }

    public String getFolderPath()
    {
        try
        {
            // The canonical path resolves links and dot segments. If that fails, the error is
            // logged and the absolute path is returned.
            return this.hotFolder.getCanonicalPath();
        }
        catch (final IOException e)
        {
            ErrorLog.getInstance().logError(e.getLocalizedMessage());
            return this.hotFolder.getAbsolutePath();
        }
    }

    public Collection<File> getFiles()
    {
        synchronized (this.lock)
        {
            // A copy is returned so callers can iterate it while polls replace the stored set.
            return new LinkedList<File>(this.knownFiles);
        }
    }

    /**
     * Updates the internal list of files. If the list has changed and
     * fireEvents is set, all listeners are notified.
     */
    final void updateKnownFiles(final boolean fireEvents)
    {
        // Hash sets make the membership tests fast. For example, known files {a, b} and a current
        // listing of {b, c} give created [c] and deleted [a].
        final Collection<File> oldKnownFiles = new HashSet<File>();
        final Collection<File> updatedKnownFiles = new HashSet<File>();

        final Collection<File> createdFiles = new LinkedList<File>();
        final Collection<File> deletedFiles = new LinkedList<File>();

        boolean sendNotification;

        // Get the current set of files
        synchronized (this.lock)
        {
            oldKnownFiles.addAll(this.knownFiles);
        }
        // The folder is listed outside the lock, so a slow listing does not block getFiles.
        updatedKnownFiles.addAll(this.getAllChildFiles(this.hotFolder, this.recurse));

        // Find the difference between the current and known set of files.
        for (final File file : updatedKnownFiles)
        {
            if (!oldKnownFiles.contains(file))
            {
                createdFiles.add(file);
            }
        }

        for (final File file : oldKnownFiles)
        {
            if (!updatedKnownFiles.contains(file))
            {
                deletedFiles.add(file);
            }
        }

        // The listeners are only notified if the list of files has changed
        // and fireEvents is set to true.
        sendNotification = fireEvents && (!createdFiles.isEmpty() || !deletedFiles.isEmpty());

        // Only update the known files if there were changes
        if (!createdFiles.isEmpty() || !deletedFiles.isEmpty())
        {
            // The stored set is replaced whenever it changed, even with fireEvents false, which is
            // how the constructor seeds it silently.
            synchronized (this.lock)
            {
                this.knownFiles.clear();
                this.knownFiles.addAll(updatedKnownFiles);
            }

            // Let your listeners know they should update too.
            if (sendNotification)
            {
                // Each listener gets at most one created and one deleted event per poll, created
                // first, and these calls run on the polling thread.
                for (final IHotFolderListener listener : this.listeners)
                {
                    if (!createdFiles.isEmpty())
                    {
                        listener.filesCreated(new HotFolderChangeEvent(createdFiles));
                    }
                    if (!deletedFiles.isEmpty())
                    {
                        listener.filesDeleted(new HotFolderChangeEvent(deletedFiles));
                    }
                }
            }
        }
    }

    private Collection<File> getAllChildFiles(final File folder, final boolean recurse)
    {
        final LinkedList<File> files = new LinkedList<File>();

        // A path that is itself a file counts as its own single entry.
        if (folder.isFile())
        {
            files.add(folder);
            return files;
        }

        // Actually retreive the list of files
        final File[] children = folder.listFiles(this.fileFilter);
        // listFiles returns null when the path is not a readable folder, giving an empty listing.
        // If the folder disappears, the next poll therefore reports every known file as deleted.
        if (children == null)
        {
            return files;
        }
        // The filter is applied to subfolders too, so a folder it rejects is never descended into;
        // a null filter accepts everything.
        for (final File f : children)
        {
            if (f.isFile())
            {
                files.add(f);
            }
            else if (recurse)
            {
                files.addAll(this.getAllChildFiles(f, true));
            }
        }

        return files;
    }
}
