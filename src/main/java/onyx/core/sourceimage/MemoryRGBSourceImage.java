/*
 * Caches a converted copy of the wrapped image. The first getPlanarImage call draws it into an
 * integer RGB or ARGB BufferedImage and wraps that as a PlanarImage, which is kept for the
 * decorator's life. getBufferedImage and getNumSamples read from this copy.
 */
package onyx.core.sourceimage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

/**
 * Renders the wrapped image once into an RGB (ARGB when it has alpha) image held in memory, so
 * drawing it never goes back to the wrapped chain. With loadNow the copy is made at once.
 */
public class MemoryRGBSourceImage extends SourceImageDecorator {

    private final Object lock = new Object();
    private PlanarImage memoryImage;

    public MemoryRGBSourceImage(ISourceImage sourceImage, boolean loadNow) {
        this(sourceImage, loadNow, null);
    }

    public MemoryRGBSourceImage(ISourceImage sourceImage, boolean loadNow, RenderingHints hints) {
        super(sourceImage, hints);
        if (loadNow) {
            getPlanarImage();
        }
    }

    @Override
    public PlanarImage getPlanarImage() {
        // The lock makes concurrent first calls build the copy only once, and later calls return
        // the same object.
        synchronized (lock) {
            if (memoryImage == null) {
                PlanarImage image = super.getPlanarImage();
                // A null wrapped image is not cached, so the next call tries again.
                if (image == null) {
                    return null;
                }
                BufferedImage source = image.getAsBufferedImage();
                boolean alpha = source.getColorModel().hasAlpha();
                BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(),
                        alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                Graphics2D g = rgb.createGraphics();
                // Drawing into the new image converts any source colour model to packed integer
                // RGB, with alpha only when the source had it.
                g.drawImage(source, 0, 0, null);
                g.dispose();
                memoryImage = PlanarImage.wrapRenderedImage(rgb);
            }
            return memoryImage;
        }
    }

    @Override
    public BufferedImage getBufferedImage() {
        PlanarImage image = getPlanarImage();
        return image == null ? null : image.getAsBufferedImage();
    }

    @Override
    public int getNumSamples() {
        PlanarImage image = getPlanarImage();
        // The band count of the copy is 3 for RGB and 4 for ARGB; without an image, the wrapped
        // count is used.
        return image == null ? super.getNumSamples() : image.getSampleModel().getNumBands();
    }
}
