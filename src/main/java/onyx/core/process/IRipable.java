package onyx.core.process;

import java.io.File;

import onyx.core.source.colormanagement.CCXData;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.ImageDimension;

/**
 * A source that can be ripped, and whose preview and print rip state the rip service reads and
 * sets.
 */
public interface IRipable {
    public class RipProgress {
    }

    public enum RipState {
    }

    public abstract File getInputFile();

    public abstract ImageDimension getRipSize();

    public abstract boolean isVector();

    public abstract boolean usesColorTable();

    public abstract CCXData getCCXData();

    abstract public int[] getRipPageNums();

    /**
     * The page numbers are passed as a separate array from the preview images, alongside the rip
     * type.
     */
    public abstract void loadRipImages(final ISourceImage[] previewImages, final int[] pageNums, final RipRequest.Type ripType);

    /**
     * The two flags choose whether the cache is invalidated and whether listeners are notified.
     */
    public abstract void invalidateImages(final boolean cache, final boolean updateListeners);

    public abstract boolean needsThumbnailRip();

    //May be called by rip service to check thumbnailRipProcessing state.
    public abstract ProcessState getPreviewState();

    //Called by rip service to set thumbnailRipProcessing state, synchronize it.
    public abstract void setPreviewState(final ProcessState ripState);

    //Called by rip service to check state of printRipprocessing state.
    public abstract ProcessState getPrintState();

    //Called by rip service to update the rip progress.
    public abstract void setRipProgress(final RipStatus ripProgress);

    //Returns the current rip status.
    public abstract RipStatus getRipStatus();

}
