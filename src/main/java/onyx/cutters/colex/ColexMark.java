/*
 * Keeps the creator, unscaled size, resolution and colour of a Colex registration mark and redraws
 * its image at any scale. zoomChanged redraws it for display at the zoom factor, and getPrintImage
 * redraws it at the ratio of output to original resolution. The constructor and updateData both
 * store their inputs and then redraw at the stored zoom. Each generated image carries a one-mark
 * CutFile with the mark at its centre.
 */
package onyx.cutters.colex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CustomCutMark;
import onyx.core.source.BufferedSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.ui.Zoom;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Registration mark for the Colex, drawn by a ColexMarkCreator and
 * regenerated whenever the zoom changes.
 */
public class ColexMark extends CustomCutMark {
    private ColexMarkCreator creator;
    private Dimension2D originalSize;
    private Resolution originalRes;
    private Color markColor;
    private Zoom zoom;
    
    public ColexMark(ISourceImage image, ColexMarkCreator creator, 
            Dimension2D originalSize, Resolution originalRes, Color markColor, double zoom) {
        super(image);
        this.creator = creator;
        this.originalSize = originalSize;
        this.originalRes = originalRes;
        this.markColor = markColor;
        // The zoom is stored before regenerateImage, so the first image is already drawn at the
        // given zoom.
        this.zoom = new Zoom(zoom);
        regenerateImage();
    }
    
    /** Shallow copy */
    public ColexMark(ColexMark mark) {
        // Shares the same creator, size, resolution and colour references as the source mark.
        this(mark.getISourceImage(), mark.creator, mark.originalSize, mark.originalRes, mark.markColor, mark.zoom.getValue());
    }
    
    public void updateData(ISourceImage sourceImage, ColexMarkCreator creator, 
            Dimension2D originalSize, Resolution originalRes, Color markColor, double zoom) {
        setISourceImage(sourceImage);
        this.creator = creator; 
        this.originalSize = originalSize;
        this.originalRes = originalRes;
        this.markColor = markColor;
        this.zoom = new Zoom(zoom);
        regenerateImage();
    }
    
    @Override
    public ISourceImage getPrintImage(Resolution outputRes, Rectangle printBounds) {  
        // The scale is the output resolution over the original resolution on each axis; for
        // example, 72 to 300 gives about 4.17, so the mark is drawn about 4.17 times larger.
        ISourceImage image = generateScaledImage(outputRes.getResX() / originalRes.getResX(), 
                outputRes.getResY() / originalRes.getResY());
        // The image is wrapped with the print bounds only when bounds are given.
        if (printBounds != null && image != null) {
            image = new JAISourceImage(image, printBounds);
        }
        return image;
    }

    @Override
    public void zoomChanged(double zoomFactor) {
        zoom = new Zoom(zoomFactor);
        setISourceImage(generateScaledImage(zoomFactor, zoomFactor));
    }
    
    private void regenerateImage() {
        // Falls back to a zoom of 1 when none is set.
        zoomChanged(zoom == null ? 1 : zoom.getValue());
    }
    
    private ISourceImage generateScaledImage(double scaleX, double scaleY) {
        double newWidth_mm = originalSize.getWidth() * scaleX;
        double newHeight_mm = originalSize.getHeight() * scaleY;
        // The scaled sizes are truncated to whole units, so 10.7 becomes 10.
        Dimension newSize_mm = new Dimension((int)newWidth_mm, (int)newHeight_mm);
        BufferedImage image = creator.getBufferedImage(newSize_mm, this.markColor, Color.WHITE, scaleX);
        Resolution newRes = Resolution.getResolutionScale(originalRes, scaleX, scaleY);
        Dimension dim_px = new Dimension(image.getWidth(), image.getHeight());
        ImageDimension newDim = new ImageDimension(newRes, dim_px);
        CutFile c = new CutFile();
        // Places a single registration mark named "Onyx" at the centre of the scaled image, in
        // millimetres.
        CutRegMark mark = new CutRegMark(newDim.getWidthmm() / 2, newDim.getHeightmm() / 2, "Onyx");
        c.addRegistrationMark(mark);
        return new BufferedSourceImage(image, newDim, c);
    }
}
