package onyx.mediamanager.process;

/**
 * Told by a PrintImageManager when all its images are previewed, processed or printed.
 */
public interface PrintImageManagerListener
{
    /**
     * These report for the whole set of images, so no image is passed.
     */
    void previewResult(PrintImageState state, String message);

    void processResult(PrintImageState state, String message);

    void printResult(PrintImageState state, String message);
}
