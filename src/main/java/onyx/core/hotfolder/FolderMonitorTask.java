package onyx.core.hotfolder;

/**
 * Scheduled task that makes one scan of its folder with events turned on.
 */
class FolderMonitorTask implements Runnable
{
    final HotFolder hotFolder;

    /**
     * A task that refreshes the known files of the HotFolder.
     */
    FolderMonitorTask(final HotFolder hotFolder)
    {
        this.hotFolder = hotFolder;
    }

    public void run()
    {
        // Runs on an executor thread, so listeners are called from there.
        this.hotFolder.updateKnownFiles(true);
    }
};
