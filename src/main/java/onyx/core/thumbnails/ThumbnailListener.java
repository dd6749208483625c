package onyx.core.thumbnails;

/**
 * Listener of a ThumbnailPanel: told when the selection changes and when a thumbnail is opened
 * (double-clicked).
 */
public interface ThumbnailListener
{
    public boolean isListSelectionListenerEnabled();

    public void selectionChanged();

    /**
     * The file is typed Object, so it is whatever the panel's thumbnails stand for.
     */
    public void openFile(Object file);
}
