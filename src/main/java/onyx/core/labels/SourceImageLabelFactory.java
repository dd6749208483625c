/*
 * Turns an ISourceLabel into JAI text annotations, plus the padding that makes room for them
 * around a source image. getPadding measures the label text height at the image's resolution and
 * reserves that height, plus the label distance, on one side. getAnnotations draws the same text
 * either at the top edge or below the image. Both methods build their text through
 * getStringAnnotation with the same font, width and hints, so the measured text matches the drawn
 * text.
 */
package onyx.core.labels;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * <b>Title:</b> SourceImageLabelFactory<br>
 * <b>Description:</b> Factory to create a set of valid Annotations<br>
 */
public class SourceImageLabelFactory
{
    /**
     * Get a set of Annotation
     */
    public static Collection<Annotation> getAnnotations(ISourceLabel label, ImageDimension sourceSize, Padding pad)
    {
        Collection<Annotation> annotations = new ArrayList<Annotation>();
        
        // A null padding is treated as no padding.
        if(pad == null)
            pad = new Padding(0, 0, 0, 0);
        
        Resolution resolution = sourceSize.getResolution();
        Font labelFont = FontUtil.getFont(FontUtil.getSystemFont(), label.getFontSize(), resolution);

        String text = label.getLabelText(sourceSize);

        ISourceLabel.Location location = label.getLabelLocation();
        int xPos = 0;
        int yPos = 0;
        // The label location must not be null, since a switch on a null enum throws
        // NullPointerException.
        switch(location)
        {
        // Left and right labels are placed below the image as well
        case RIGHT:
        case LEFT:
        case BOTTOM:
            // The text starts after the left padding. For the below-image cases its y position is
            // the top padding, the label distance in inches, the image height in pixels and the
            // bottom padding added together; with zero padding, zero distance and an image 1000
            // pixels high, the text sits at y 1000.
            xPos = resolution.mm2PixelsX(pad.getLeftPad());
            yPos = resolution.mm2PixelsX(pad.getTopPad()) + resolution.inches2PixelsX(label.getLabelDistance()) + sourceSize.getHeightPixels() + resolution.mm2PixelsX(pad.getBottomPad());
            break;
        case TOP:
            xPos = resolution.mm2PixelsX(pad.getLeftPad());
            // A top label is drawn at y 0, inside the space reserved for it by getPadding.
            yPos = 0;
            break;
        default:
            break;
        }    	

        // The text box is exactly as wide as the source image in pixels, and 0 is passed as the
        // desired height.
        annotations.add(getStringAnnotation(text, xPos, yPos, sourceSize.getWidthPixels(), 0, labelFont));

        return annotations;
    }

    /**
     * Get the necessary padding to show the label info around the original source image
     */
    public static Padding getPadding(ISourceLabel label, ImageDimension sourceSize)
    {        
        Resolution resolution = sourceSize.getResolution();
        Font labelFont = FontUtil.getFont(FontUtil.getSystemFont(), label.getFontSize(), resolution);
        String text = label.getLabelText(sourceSize);
        // This annotation is built at the origin only so that its text height can be measured.
        TextAnnotation labelText = getStringAnnotation(text, 0, 0, sourceSize.getWidthPixels(), 0, labelFont);
        // The text height is converted from pixels to the millimetre field units, and the label
        // distance in inches is scaled at 2540 units per inch, so 0.5 inch adds 1270.
        double labelDistance = resolution.pixels2mmX(labelText.getTextHeight()) + 2540.0 * label.getLabelDistance();

        ISourceLabel.Location location = label.getLabelLocation();
        Padding labelPad = null;
        switch(location)
        {
        case TOP:
            // A top label puts the reserved distance in the first Padding argument. Every other
            // location, including LEFT and RIGHT, uses the second argument, matching
            // getAnnotations, which draws those labels below the image. The int cast drops any
            // fraction.
            labelPad = new Padding((int)labelDistance, 0, 0, 0);
            break;
        default:
            labelPad = new Padding(0, (int)labelDistance, 0, 0);
            break;
        }

        return labelPad;
    }

    private static TextAnnotation getStringAnnotation(String text, int xPos, int yPos, int desiredWidth, int desiredHeight, Font labelFont)
    {
        // Fractional font metrics and antialiasing are both requested for the label text, and both
        // colours passed to the annotation are black.
        RenderingHints labelRenderingHints = new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        labelRenderingHints.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

        return new TextAnnotation(text, xPos, yPos, desiredWidth, desiredHeight, labelFont, Color.black, Color.black, labelRenderingHints);    	
    }
}
