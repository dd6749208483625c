/*
 * Forwards ISourceImage calls to a wrapped source image, so subclasses can override single members
 * and keep the rest unchanged. The one member with logic of its own is the millimetre crop. It
 * clamps the box to the wrapped size, converts it to pixels and crops whatever getPlanarImage
 * returns, so a subclass's overriding image is the one that gets cropped.
 */
package onyx.core.sourceimage;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;

import onyx.core.cutfile.CutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

public class SourceImageDecorator implements ISourceImage {


    private final ISourceImage sourceImage;
    /**
     * Kept only for subclasses through getRenderingHints; null when the one-argument constructor
     * is used.
     */
    private final RenderingHints renderingHints;


    public SourceImageDecorator(ISourceImage sourceImage) {
        this(sourceImage, null);
    }

    public SourceImageDecorator(ISourceImage sourceImage, RenderingHints hints) {
        this.sourceImage = sourceImage;
        this.renderingHints = hints;
    }

    protected RenderingHints getRenderingHints() {
        return this.renderingHints;
    }

    protected ISourceImage getSourceImage() {
        return this.sourceImage;
    }


    public RenderableOp getImage() {
        return sourceImage.getImage();
    }

    public BufferedImage getBufferedImage() {
        return sourceImage.getBufferedImage();
    }

    public BufferedImage getBufferedImage(int startPageXmm, int startPageYmm, int widthmm, int heightmm) {
        return sourceImage.getBufferedImage(startPageXmm, startPageYmm, widthmm, heightmm);
    }

    public PlanarImage getPlanarImage(int x, int y, int width, int height) {

        ImageDimension size = sourceImage.getSize();

        // check x exceeding width snaps to maximum width
        // check x + width exceeding width is reduced to max width
        if (x > size.getWidthmm()) {
            // An x past the width sets both x and width to the width: on a 210 mm wide image,
            // x=250 gives x=width=210.
            x = width = size.getWidthmm();
        } else if (x + width > size.getWidthmm()) {
            // Trims the box to the right edge, e.g. x=200 and width=30 on 210 mm gives width=10.
            width = size.getWidthmm() - x;
        }
        // same for y
        if (y > size.getHeightmm()) {
            y = height = size.getHeightmm();
        } else if (y + height > size.getHeightmm()) {
            height = size.getHeightmm() - y;
        }

        int xPixels = size.mm2pixelsX(x);
        int yPixels = size.mm2pixelsY(y);
        int widthPixels = size.mm2pixelsX(width);
        int heightPixels = size.mm2pixelsY(height);

        Rectangle cropBox = new Rectangle(xPixels, yPixels, widthPixels, heightPixels);

        // Crops with no rendering hints, not even the stored ones.
        return JAICreator.createCropOp(getPlanarImage(),cropBox,null);
    }

    public PlanarImage getPlanarImage() {
        return sourceImage.getPlanarImage();
    }

    public ImageDimension getSize() {
        return sourceImage.getSize();
    }

    public Resolution getResolution() {
        return getSize().getResolution();
    }

    public CutFile getCutFile() {
        return sourceImage.getCutFile();
    }

    public void setCutFile(CutFile cutFile) {
        sourceImage.setCutFile(cutFile);
    }

    public int getNumSamples() {
        return sourceImage.getNumSamples();
    }

    public File getFile() {
        return sourceImage.getFile();
    }

    /**
     * The null check covers a null wrapped image, which the constructors accept without checking.
     */
    public void dispose() {
        if (sourceImage != null) {
            sourceImage.dispose();
        }

    }
}
