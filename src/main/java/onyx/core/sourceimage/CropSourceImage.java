package onyx.core.sourceimage;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutFile;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;

/**
 * Crops the wrapped image to a rectangle given as fractions (0 to 1) of its width and height on
 * each side. The crop keeps the resolution; the cut file is cropped to the same area.
 */
public class CropSourceImage extends SourceImageDecorator {

    private final DoubleRect crop;

    public CropSourceImage(ISourceImage sourceImage, DoubleRect crop) {
        this(sourceImage, crop, null);
    }

    public CropSourceImage(ISourceImage sourceImage, DoubleRect crop, RenderingHints hints) {
        super(sourceImage, hints);
        // Copied, so later changes to the caller's rectangle do not move the crop.
        this.crop = new DoubleRect(crop);
    }

    private boolean isFullImage() {
        // Exact comparison: only a crop of exactly 0 to 1 is passed through untouched.
        return crop.left == 0.0 && crop.top == 0.0 && crop.right == 1.0 && crop.bottom == 1.0;
    }

    /** The crop area in pixels of the wrapped image. */
    private Rectangle getPixelBox() {
        ImageDimension size = getSourceImage().getSize();
        return fractionBox(size.getWidthPixels(), size.getHeightPixels());
    }

    /**
     * Left 0.25 and right 0.75 of 1000 gives x 250 and width 500. Width and height stay at least
     * 1, even for an empty or inverted crop.
     */
    private Rectangle fractionBox(int width, int height) {
        int x = (int) Math.round(crop.left * width);
        int y = (int) Math.round(crop.top * height);
        int w = Math.max(1, (int) Math.round(crop.right * width) - x);
        int h = Math.max(1, (int) Math.round(crop.bottom * height) - y);
        return new Rectangle(x, y, w, h);
    }

    @Override
    public PlanarImage getPlanarImage() {
        PlanarImage image = getSourceImage().getPlanarImage();
        if (image == null || isFullImage()) {
            return image;
        }
        // the box is taken from the image itself, which may differ by a pixel from the nominal size
        Rectangle box = fractionBox(image.getWidth(), image.getHeight());
        // A JAI image need not start at 0,0, so the box is moved to the image's origin and the
        // result is moved back to 0,0.
        box.translate(image.getMinX(), image.getMinY());
        return JAICreator.moveOriginTo(JAICreator.createCropOp(image, box, getRenderingHints()), 0, 0, null);
    }

    @Override
    public ImageDimension getSize() {
        ImageDimension size = getSourceImage().getSize();
        if (isFullImage()) {
            return size;
        }
        Rectangle box = getPixelBox();
        // The resolution stays the same with fewer pixels, so the mm size shrinks with the crop.
        return new ImageDimension(size.getResolution(), new Dimension(box.width, box.height));
    }

    @Override
    public CutFile getCutFile() {
        CutFile cutFile = getSourceImage().getCutFile();
        if (cutFile == null || isFullImage()) {
            return cutFile;
        }
        ImageDimension size = getSourceImage().getSize();
        // Applies the same fractions to the mm size, matching the cut file's units.
        return cutFile.cropToBox(fractionBox(size.getWidthmm(), size.getHeightmm()));
    }
}
