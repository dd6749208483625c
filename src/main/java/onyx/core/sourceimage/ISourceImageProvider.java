package onyx.core.sourceimage;

import java.awt.Rectangle;

import onyx.framework.utils.Resolution;

/**
 * Gives source images of something placeable in the three qualities: stub (smallest), preview and
 * print. The area is given in mm of the provider's canvas; null means all of it.
 */
public interface ISourceImageProvider {

    /**
     * The has methods tell which of the three qualities this provider can give.
     */
    boolean hasStubImage();

    boolean hasPreviewImage();

    boolean hasPrintImage();

    ISourceImage getStubImage(Resolution resolution, Rectangle area);

    ISourceImage getPreviewImage(Resolution resolution, Rectangle area);

    ISourceImage getPrintImage(Resolution resolution, Rectangle area);
}
