/*
 * Bridge that the manager attaches to each HotFolder it creates, relaying created and deleted
 * events to the manager's own listeners.
 */
package onyx.core.hotfolder;

/**
 * Forwards hot folder changes to the listeners of the manager.
 * 
 * 
 */
class HFListener implements IHotFolderListener
{
    final HotFolderManager manager;

    HFListener(final HotFolderManager manager)
    {
        this.manager = manager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see onyx.core.hotfolder.IHotFolderListener#filesCreated(onyx.core.hotfolder.HotFolderChangeEvent)
     */
    public void filesCreated(final HotFolderChangeEvent event)
    {
        IHotFolderListener[] listeners;
        synchronized (this.manager.lock)
        {
            // The listener list is copied under the manager's lock and the callbacks run after the
            // lock is released. A listener can therefore add or remove listeners during a
            // callback, and a slow listener does not block the manager's other locked operations.
            listeners = this.manager.listeners.toArray(new IHotFolderListener[0]);
        }
        for (final IHotFolderListener l : listeners)
        {
            l.filesCreated(event);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see onyx.core.hotfolder.IHotFolderListener#filesDeleted(onyx.core.hotfolder.HotFolderChangeEvent)
     */
    public void filesDeleted(final HotFolderChangeEvent event)
    {
        IHotFolderListener[] listeners;
        synchronized (this.manager.lock)
        {
            listeners = this.manager.listeners.toArray(new IHotFolderListener[0]);
        }
        for (final IHotFolderListener l : listeners)
        {
            l.filesDeleted(event);
        }
    }
}
