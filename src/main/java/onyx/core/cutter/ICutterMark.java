package onyx.core.cutter;

import java.awt.Rectangle;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.Resolution;

/**
 * A mark that a cutter reads on the print (registration marks, custom cut marks), with its
 * stub, preview and print images.
 */
public interface ICutterMark
{
    public boolean hasStubImage();

    public boolean hasPreviewImage();

    public boolean hasPrintImage();

    /**
     * Each getter pairs with the has method of the same name; resolution and bounds say which
     * image is asked for.
     */
    public ISourceImage getStubImage(Resolution resolution, Rectangle bounds);

    public ISourceImage getPreviewImage(Resolution resolution, Rectangle bounds);

    public ISourceImage getPrintImage(Resolution resolution, Rectangle bounds);
}
