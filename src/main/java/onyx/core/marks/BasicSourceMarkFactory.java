/*
 * Builds four filled black square annotations, one at each outer corner of the area around an
 * image, using fixed static sizes converted to pixels through the image's Resolution.
 * getAnnotations places each square pad units outside the image edges, and getPadding reports that
 * same pad on every side so callers reserve room for them. Instances hold no state, so clones and
 * separate instances behave alike.
 */
package onyx.core.marks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * {@link ISourceMarkFactory} that sets filled square marks in the 4 corners around the image.<br><br>
 *
 */
public class BasicSourceMarkFactory implements ISourceMarkFactory
{
    /**
     * Positions are worked out in the image's own length units and converted to pixels one value
     * at a time. On each axis the image origin is taken as the larger of p's pad and pad, and each
     * mark's outer edge lies pad before that origin. Example: a left pad of 2000 and a width of
     * 10000 give leftPad 500, a top-left square from 500 to 1500, and a top-right square from
     * 12500 to 13500, which ends pad beyond the image's right edge at 12000.
     */
    @Override
    public Collection<Annotation> getAnnotations(ImageDimension d, OverlapMarkInfo info, Padding p,
    boolean forPrint, double zoomLevel)
    {
        ArrayList<Annotation> a = new ArrayList<Annotation>();
        Dimension dim = new Dimension(d.getWidthmm(), d.getHeightmm());
        Resolution res = d.getResolution();
        Rectangle re;
        int x, y, w, h, leftPad = 0, topPad = 0;

        if (p.getLeftPad() > pad) leftPad = p.getLeftPad() - pad;
        if (p.getTopPad() > pad) topPad = p.getTopPad() - pad;

        // Top left corner
        x = res.mm2PixelsX(leftPad);
        y = res.mm2PixelsY(topPad);
        w = res.mm2PixelsX(markSize);
        h = res.mm2PixelsY(markSize);
        re = new Rectangle(x, y, w, h);
        a.add(new ShapeAnnotation(re, null, Color.black, new BasicStroke(1f), true, null));
    
        // Top right corner
        x = res.mm2PixelsX(leftPad + pad + dim.width + pad - markSize);
        y = res.mm2PixelsY(topPad);
        w = res.mm2PixelsX(markSize);
        h = res.mm2PixelsY(markSize);
        re = new Rectangle(x, y, w, h);
        a.add(new ShapeAnnotation(re, null, Color.black, new BasicStroke(1f), true, null));
    
        // Bottom right corner
        x = res.mm2PixelsX(leftPad + pad + dim.width + pad - markSize);
        y = res.mm2PixelsY(topPad + pad + dim.height + pad - markSize);
        w = res.mm2PixelsX(markSize);
        h = res.mm2PixelsY(markSize);
        re = new Rectangle(x, y, w, h);
        a.add(new ShapeAnnotation(re, null, Color.black, new BasicStroke(1f), true, null));
    
        // Bottom left corner
        x = res.mm2PixelsX(leftPad);
        y = res.mm2PixelsY(topPad + pad + dim.height + pad - markSize);
        w = res.mm2PixelsX(markSize);
        h = res.mm2PixelsY(markSize);
        re = new Rectangle(x, y, w, h);
        a.add(new ShapeAnnotation(re, null, Color.black, new BasicStroke(1f), true, null));
            
        return a;
    }

    @Override
    public Padding getPadding(Resolution res, boolean forPrint)
    {
        // Returns the same static Padding on every call, whatever res and forPrint are.
        return padding;
    }

    @Override
    public String toString()
    {
        return CustomMarkProvider.getString("basic_source_mark");
    }

    @Override
    public BasicSourceMarkFactory clone()
    {
        try
        {
            return (BasicSourceMarkFactory) super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    @Override
    public void setMarkColor(Color color) {
        //not used here
    }

    /** horizontal and vertical distance from the outer edge of each mark to the image */
    private static final int pad = 1500;
    private static final Padding padding = new Padding(pad, pad, pad, pad);

    /** length(width, height) of the side of each mark*/
    private static final int markSize = 1000;
}
