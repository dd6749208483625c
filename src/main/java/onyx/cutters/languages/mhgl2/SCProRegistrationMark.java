package onyx.cutters.languages.mhgl2;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.jai.RenderedOp;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * Bar mark of the Mutoh SC-Pro and Ultima layouts, drawn from a 340 x 340 pixel (3 mm) image at
 * 2880 dpi stretched to the bar's length: TOP and BOTTOM run across the job (setWidth), the
 * corner and side marks run down its sides (setHeight). The cut point is the bar's end at the
 * corner it marks, or the middle of a side segment.
 */
public class SCProRegistrationMark extends CutterRegistrationMark {

    private Location location;
    private static final Resolution origRes = new Resolution(2880.0, 2880.0);
    private static final Dimension origSize = new Dimension(340, 340);

    private int width;
    private int height;

    public enum Location {
        TOP, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, SIDE_LEFT, SIDE_RIGHT;
    }

    public SCProRegistrationMark(Location location) {
        super("resources/MutohSCPro2880dpi_3mm.tiff", new ImageDimension(origRes, origSize), false);
        this.location = location;
        // 340 px at 2880 dpi is about 3 mm, with the rounding done by pixels2mmX.
        width = origRes.pixels2mmX(origSize.width);
        height = origRes.pixels2mmY(origSize.height);
    }

    /**
     * The mark centre is half the native image size from the edges. For BOTTOM and the bottom
     * corners the x or y offset is measured from the far edge of the resized width or height.
     */
    public CutFile getCutData() {
        CutFile regMarkFile = new CutFile();
        // These keep the native size while width and height may have been changed by setWidth or
        // setHeight.
        int temp_width = origRes.pixels2mmX(origSize.width);
        int temp_height = origRes.pixels2mmY(origSize.height);
        CutRegMark mark = null;
        switch (location) {
        case BOTTOM:
            // x is counted back from the bar's far end: width 200 and native 3 give x 200 - 1 =
            // 199, and y 1.
            mark = new CutRegMark(width - (temp_width >> 1), temp_height >> 1, "Onyx");
            break;
        case BOTTOM_LEFT:
        case BOTTOM_RIGHT:
            // y is counted back from the far end: height 120 gives y 119.
            mark = new CutRegMark(temp_width >> 1, height - (temp_height >> 1), "Onyx");
            break;
        case SIDE_LEFT:
        case SIDE_RIGHT:
            // The middle of the side segment: height 50 gives y 25.
            mark = new CutRegMark(temp_width >> 1, height >> 1, "Onyx");
            break;
        default:
            // TOP and the top corners cut near the image origin, at half the native size.
            mark = new CutRegMark(temp_width >> 1, temp_height >> 1, "Onyx");
            break;
        }
        regMarkFile.addRegistrationMark(mark);
        return regMarkFile;
    }

    /**
     * Set the width (in mm)
     * 
     * @param width
     */
    public void setWidth(int width) {
        // Only the width changes; getCutData, getSize and the images read it at the time they are
        // called.
        this.width = width;
    }

    /**
     * Set the height (in mm)
     * 
     * @param height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Scales the preview image to the current mm size at the image's own resolution, then clips it
     * to printBounds when one is given.
     */
    public ISourceImage getPreviewImage(Rectangle printBounds) {
        ISourceImage sourceImage = this.imageLoader.getPreviewSourceImage();
        ImageDimension imageSize = sourceImage.getSize();

        // resize image
        int new_width = imageSize.mm2pixelsX(width);
        int new_height = imageSize.mm2pixelsY(height);
        RenderedOp scaledImage = JAICreator.createScaleOp(sourceImage.getPlanarImage(), new_width, new_height, null,
                null);
        ImageDimension temp_imageSize = new ImageDimension(imageSize.getResolution(), new Dimension(new_width,
                new_height));
        JAISourceImage temp_source = new JAISourceImage(scaledImage, temp_imageSize, sourceImage.getCutFile());

        // clip portion of the image for special printing conditions
        if (printBounds != null) {
            // Clipping comes after scaling, so printBounds are in the scaled image's pixels.
            temp_source = new JAISourceImage(temp_source, printBounds);
        }

        return temp_source;
    }

    /**
     * Does the same as getPreviewImage but uses the print source image. res is not used in the
     * scaling.
     */
    public ISourceImage getPrintImage(Resolution res, Rectangle printBounds) {
        ISourceImage sourceImage = this.imageLoader.getPrintSourceImage();
        ImageDimension imageSize = sourceImage.getSize();

        // resize image
        int new_width = imageSize.mm2pixelsX(width);
        int new_height = imageSize.mm2pixelsY(height);
        RenderedOp scaledImage = JAICreator.createScaleOp(sourceImage.getPlanarImage(), new_width, new_height, null,
                null);
        ImageDimension temp_imageSize = new ImageDimension(imageSize.getResolution(), new Dimension(new_width,
                new_height));
        JAISourceImage temp_source = new JAISourceImage(scaledImage, temp_imageSize, sourceImage.getCutFile());

        // clip portion of the image for special printing conditions
        if (printBounds != null) {
            temp_source = new JAISourceImage(temp_source, printBounds);
        }
        return temp_source;
    }

    @Override
    public Dimension getSize() {
        // In millimetres, not pixels.
        return new Dimension(width, height);
    }

}
