/*
 * Adapts ImageIO read-progress events for one reader into per-file calls on an
 * ImageCacheManager$ImageProgressListener, tagging each call with the file being thumbnailed. Once
 * marked indeterminate, it sends a single -1 and then forwards no progress, start or completion
 * events. Thumbnail, sequence and abort events are ignored.
 */
package onyx.core.util;

import java.io.File;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;

class ImageCacheManager$ImageListener implements IIOReadProgressListener {

    File file;
    ImageCacheManager$ImageProgressListener listener;
    /**
     * Set by getImageIO from the image's tiling after readImageIO returns.
     */
    boolean isIndeterminate;

    public ImageCacheManager$ImageListener(File file, ImageCacheManager$ImageProgressListener listener) {
        this.listener = listener;
        this.file = file;
    }

    /**
     * Passing true sends -1 immediately; passing false only re-enables forwarding.
     */
    public void setIndeterminate(boolean set) {
        isIndeterminate = set;
        if (isIndeterminate) {
            // If the progress is indeterminate then send a -1 showing we won't update progress
            // until we're done.
            listener.imageProgress(file, -1);
        }
    }

    public void imageProgress(ImageReader reader, float percentageDone) {
        if (!isIndeterminate) {
            listener.imageProgress(file, percentageDone);
        }
    }

    public void imageComplete(ImageReader source) {
        if (!isIndeterminate) {
            listener.imageComplete(file);
        }
    }

    public void imageStarted(ImageReader source, int imageIndex) {
        if (!isIndeterminate) {
            listener.imageStarted(file);
        }
    }

    public void readAborted(ImageReader source) {
    }

    public void sequenceComplete(ImageReader source) {
    }

    public void sequenceStarted(ImageReader source, int minIndex) {
    }

    public void thumbnailComplete(ImageReader source) {
    }

    public void thumbnailProgress(ImageReader source, float percentageDone) {
    }

    public void thumbnailStarted(ImageReader source, int imageIndex, int thumbnailIndex) {
    }

}
