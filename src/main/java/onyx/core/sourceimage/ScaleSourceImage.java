package onyx.core.sourceimage;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import onyx.core.cutfile.CutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Magnifies the wrapped image without resampling: the pixels stay, the resolution drops by the
 * magnification, so the size in mm grows by it. The cut file is scaled alike.
 */
public class ScaleSourceImage extends SourceImageDecorator {

    private final Magnification magnification;

    public ScaleSourceImage(ISourceImage sourceImage, Magnification magnification) {
        this(sourceImage, magnification, null);
    }

    public ScaleSourceImage(ISourceImage sourceImage, Magnification magnification, RenderingHints hints) {
        super(sourceImage, hints);
        // The magnification is dereferenced by getSize and getCutFile without a null check, so it
        // must not be null.
        this.magnification = magnification;
    }

    /**
     * getPlanarImage is not overridden, so the pixels are those of the wrapped image.
     */
    @Override
    public ImageDimension getSize() {
        ImageDimension size = getSourceImage().getSize();
        if (magnification.isIdentity()) {
            return size;
        }
        // Example: a resolution of 300 with an X magnification of 2 gives 150. The pixel count
        // stays, so the width in mm doubles.
        Resolution res = size.getResolution();
        return new ImageDimension(new Resolution(res.getResX() / magnification.getX(),
                res.getResY() / magnification.getY()), size.getSizePixels());
    }

    @Override
    public CutFile getCutFile() {
        CutFile cutFile = getSourceImage().getCutFile();
        if (cutFile == null || magnification.isIdentity()) {
            return cutFile;
        }
        // The cut file is scaled by the same factors, so it keeps matching the enlarged mm size.
        return cutFile.createTransformedCutFile(
                AffineTransform.getScaleInstance(magnification.getX(), magnification.getY()));
    }
}
