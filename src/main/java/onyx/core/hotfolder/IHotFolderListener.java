package onyx.core.hotfolder;

/**
 * Told when files appear in or leave a watched folder.
 */
public interface IHotFolderListener
{
    public void filesCreated(HotFolderChangeEvent event);

    /**
     * Called with the files that have left the watched folder.
     */
    public void filesDeleted(HotFolderChangeEvent event);
}
