package onyx.core.source;

import onyx.core.sourceimage.ISourcePageImage;

/**
 * Told when the image of a source page image changes.
 */
public interface SourcePageImageChangeListener {

    /**
     * Reports only which image changed; read the new state from sourcePageImage.
     */
    void sourcePageImageChanged(ISourcePageImage sourcePageImage);
}
