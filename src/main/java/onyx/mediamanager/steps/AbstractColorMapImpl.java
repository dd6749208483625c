package onyx.mediamanager.steps;

/**
 * Base of the colour maps of a media: holds the gray level the media prints its gray
 * component with.
 */
public abstract class AbstractColorMapImpl
{
    /**
     * Zero until set. No range is checked here.
     */
    private int grayScale;

    public int getGrayScale()
    {
        return grayScale;
    }

    public void setGrayScale(int grayScale)
    {
        this.grayScale = grayScale;
    }
}
