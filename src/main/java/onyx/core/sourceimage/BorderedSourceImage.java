/*
 * Pads the wrapped image by the amounts in a SourceBorder. The pixels get a JAI Border operation
 * whose padding is converted with the wrapped image's resolution. The reported size grows by the
 * padding, and the cut file is shifted by the left and top padding. If the border gives no
 * extender, only the pixels stay unpadded; getSize and getCutFile still add the padding.
 */
package onyx.core.sourceimage;

import java.awt.RenderingHints;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutFile;
import onyx.core.source.SourceBorder;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

public class BorderedSourceImage extends SourceImageDecorator {
    
    private final SourceBorder sourceBorder;
    
    public BorderedSourceImage(final ISourceImage sourceImage, final SourceBorder sourceBorder) {
        this(sourceImage, sourceBorder, null);
    }
    
    public BorderedSourceImage(final ISourceImage sourceImage, final SourceBorder sourceBorder, final RenderingHints renderHints) {
        super(sourceImage, renderHints);
        this.sourceBorder = sourceBorder;
    }

    @Override
    public PlanarImage getPlanarImage() {
        final ISourceImage sourceImage = super.getSourceImage();
        if(sourceImage == null) {
            return null;
        }
        PlanarImage image = sourceImage.getPlanarImage();
        final Resolution resolution = sourceImage.getResolution();
        // A null extender means no border fill is defined, and the wrapped image is returned as it
        // is.
        final BorderExtender extender = sourceBorder.getBorderExtender(sourceImage.getPlanarImage());
        if(extender == null) {
            return sourceImage.getPlanarImage();
        }
        final ParameterBlockJAI borderPb = new ParameterBlockJAI("Border");
        borderPb.setSource(image, 0);
        final int leftPadding = resolution.mm2PixelsX(sourceBorder.getPadding().getLeftPad());
        final int rightPadding = resolution.mm2PixelsX(sourceBorder.getPadding().getRightPad());
        final int topPadding = resolution.mm2PixelsY(sourceBorder.getPadding().getTopPad());
        final int bottomPadding = resolution.mm2PixelsY(sourceBorder.getPadding().getBottomPad());

        borderPb.setParameter("leftPad", leftPadding);
        borderPb.setParameter("rightPad", rightPadding);
        borderPb.setParameter("topPad", topPadding);
        borderPb.setParameter("bottomPad", bottomPadding);
        borderPb.setParameter("type", extender);
        // The Border operation extends the bounds to negative coordinates by the left and top
        // padding. Moving the origin back to (0,0) makes the padded image start at the origin
        // again.
        image = JAICreator.moveOriginTo(JAI.create("Border", borderPb, getRenderingHints()), 0, 0, null);
        return image;
    }

    /**
     * Adds the X and Y padding to the millimetre size and keeps the original resolution. For
     * example, a width of 100 with an X padding of 10 reports 110.
     */
    @Override
    public ImageDimension getSize() {
        final ImageDimension originalSize = super.getSize();
        final Resolution originalResolution = originalSize.getResolution();
        final int width = originalSize.getWidthmm() + sourceBorder.getPadding().getXPad();
        final int height = originalSize.getHeightmm() + sourceBorder.getPadding().getYPad();
        return new ImageDimension(originalResolution, width, height);
    }

    @Override
    public CutFile getCutFile() {
        final CutFile cutFile = super.getCutFile();
        if(cutFile == null) {
            return null;
        }
        CutFile borderedCutFile = new CutFile();
        // Copies the wrapped cut file into a new one, offset by the raw left and top padding
        // values, with no pixel conversion.
        borderedCutFile.append(cutFile, sourceBorder.getPadding().getLeftPad(), sourceBorder.getPadding().getTopPad());
        return borderedCutFile;
    }    
}
