package onyx.core.sourceimage;

import java.awt.RenderingHints;

import javax.media.jai.PlanarImage;

import onyx.framework.utils.JAICreator;

/**
 * Adds an alpha channel built from the wrapped image's colours (JAICreator.addTransparency).
 */
public class TransparencySourceImage extends SourceImageDecorator {

    public TransparencySourceImage(ISourceImage sourceImage) {
        this(sourceImage, null);
    }

    public TransparencySourceImage(ISourceImage sourceImage, RenderingHints hints) {
        super(sourceImage, hints);
    }

    @Override
    public PlanarImage getPlanarImage() {
        PlanarImage image = super.getPlanarImage();
        if (image == null) {
            return null;
        }
        // addTransparency may return null.
        PlanarImage transparent = JAICreator.addTransparency(image, getRenderingHints());
        // no colour or sample model to build a mask from: the image stays as it is
        return transparent != null ? transparent : image;
    }

    @Override
    public int getNumSamples() {
        // Counted on the image with the alpha channel, so the count matches what getPlanarImage
        // gives. Without an image, the wrapped source's count stands.
        PlanarImage image = getPlanarImage();
        // This counts data elements, not bands. A packed sample model holds all bands in one
        // element.
        return image == null ? super.getNumSamples() : image.getSampleModel().getNumDataElements();
    }
}
