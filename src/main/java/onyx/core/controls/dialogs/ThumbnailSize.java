package onyx.core.controls.dialogs;

/**
 * The thumbnail sizes the image file browser offers; each gives the edge length in pixels.
 */
public enum ThumbnailSize
{
    SMALL(64),
    MEDIUM(92),
    LARGE(128);

    /**
     * Edge length in pixels, for example 92 for MEDIUM.
     */
    private final int size;

    private ThumbnailSize(int size)
    {
        this.size = size;
    }

    public int getSize()
    {
        return size;
    }
}
