/*
 * Resamples the wrapped image to the pixel count from getTargetPixels, which both getPlanarImage
 * and getSize use, so the reported size and the produced image agree and the reported resolution
 * is the target. The cut file is scaled only by the magnification, since changing the resolution
 * alters the pixel count but not the size in mm.
 */
package onyx.core.sourceimage;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * Magnifies the wrapped image and resamples it to a target resolution, so the pixel count is the
 * magnified size in mm at that resolution. The cut file is scaled by the magnification.
 */
public class PixelScaleSourceImage extends SourceImageDecorator {

    private final Magnification magnification;
    private final Resolution targetResolution;

    public PixelScaleSourceImage(ISourceImage sourceImage, Magnification magnification, Resolution targetResolution) {
        this(sourceImage, magnification, targetResolution, null);
    }

    public PixelScaleSourceImage(ISourceImage sourceImage, Magnification magnification, Resolution targetResolution,
            RenderingHints hints) {
        super(sourceImage, hints);
        this.magnification = magnification;
        this.targetResolution = targetResolution;
    }

    /** Target size in pixels: source pixels times magnification times target over source resolution. */
    private Dimension getTargetPixels() {
        ImageDimension size = getSourceImage().getSize();
        Resolution res = size.getResolution();
        // With 1000 pixels at resolution 100, magnification 2 and target 300, the width is 1000 *
        // 2 * 300 / 100 = 6000 pixels.
        int width = (int) Math.round(size.getWidthPixels() * magnification.getX() * targetResolution.getResX() / res.getResX());
        int height = (int) Math.round(size.getHeightPixels() * magnification.getY() * targetResolution.getResY() / res.getResY());
        // Each side is at least one pixel, so a tiny magnification still gives a non-empty image.
        return new Dimension(Math.max(1, width), Math.max(1, height));
    }

    @Override
    public PlanarImage getPlanarImage() {
        PlanarImage image = getSourceImage().getPlanarImage();
        if (image == null) {
            return null;
        }
        Dimension target = getTargetPixels();
        // When the size already matches, the wrapped image is returned without a scale operation.
        if (target.width == image.getWidth() && target.height == image.getHeight()) {
            return image;
        }
        return JAICreator.createScaleOp(image, target.width, target.height, null, getRenderingHints());
    }

    @Override
    public ImageDimension getSize() {
        return new ImageDimension(targetResolution, getTargetPixels());
    }

    @Override
    public CutFile getCutFile() {
        CutFile cutFile = getSourceImage().getCutFile();
        // An identity magnification leaves the wrapped cut file as it is, even when the target
        // resolution differs.
        if (cutFile == null || magnification.isIdentity()) {
            return cutFile;
        }
        return cutFile.createTransformedCutFile(
                AffineTransform.getScaleInstance(magnification.getX(), magnification.getY()));
    }
}
