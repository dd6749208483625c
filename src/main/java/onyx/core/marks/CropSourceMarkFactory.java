/*
 * Draws four thin black L-shaped corner marks just outside an image, each made of two Line2D
 * annotations. getAnnotations finds the image origin from the caller's padding and places a corner
 * point just outside each image corner. It hands each point to getShape, which builds the two arms
 * in length units and converts their ends to pixels, and the second getAnnotations wraps each line
 * as a ShapeAnnotation. getPadding reserves one pixel's worth of space on each side, matching that
 * offset.
 */
package onyx.core.marks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/** {@link ISourceMarkFactory} which draws corner line marks around the image.<br>
 */
public class CropSourceMarkFactory implements ISourceMarkFactory
{
    public Collection<Annotation> getAnnotations(ImageDimension d, OverlapMarkInfo info, Padding p, 
            boolean forPrint, double zoomLevel)
    {
        ArrayList<Annotation> a = new ArrayList<Annotation>();
        Dimension dim = new Dimension(d.getWidthmm(), d.getHeightmm());
        Resolution res = d.getResolution();

        // pix is one pixel expressed in the image's length units. The origin is the larger of pix
        // and the caller's pad, so newLeft - pix and newTop - pix are never negative.
        int pix = res.pixels2mmX(1);
        int newLeft = pix, newTop = pix;

        if (p.getLeftPad() > newLeft) newLeft = p.getLeftPad();
        if (p.getTopPad() > newTop) newTop = p.getTopPad();

        // Left and top corner coordinates use the origin minus pix, and right and bottom ones use
        // the origin plus the image size. This puts each corner point at or just past the image on
        // its outward sides.
        a.addAll(getAnnotations(getShape(Corner.TOPLEFT, new Point(newLeft - pix, newTop - pix), res)));
        a.addAll(getAnnotations(getShape(Corner.TOPRIGHT, new Point(newLeft + dim.width, newTop - pix), res)));
        a.addAll(getAnnotations(getShape(Corner.BOTTOMRIGHT, new Point(newLeft + dim.width, newTop + dim.height), res)));
        a.addAll(getAnnotations(getShape(Corner.BOTTOMLEFT, new Point(newLeft - pix, newTop + dim.height), res)));
            
        return a;
    }

    public Padding getPadding(Resolution res, boolean forPrint)
    {
        if (res == null) return new Padding(1, 1, 1, 1);
        int pix = res.pixels2mmX(1);
        return new Padding(pix, pix, pix, pix);
    }

    /**
     * Both arms start at the corner point and run markSize along the image edges toward its
     * inside: downward for top corners, upward for bottom ones, rightward for left corners and
     * leftward for right ones. Example: TOPLEFT at (0,0) gives a vertical line from (0,0) to
     * (0,635) and a horizontal line from (0,0) to (635,0), before mm2Pixels converts each end.
     */
    protected Collection<Shape> getShape(Corner c, Point start, Resolution res)
    {
        LinkedList<Shape> list = new LinkedList<Shape>();
        Line2D line;

        Point one = new Point();
        Point two = new Point();

        one.x = start.x;
        two.x = start.x;

        if (c == Corner.TOPLEFT || c == Corner.TOPRIGHT)
        {
            one.y = start.y;
            two.y = start.y + markSize;
        }
            
        if (c == Corner.BOTTOMLEFT || c == Corner.BOTTOMRIGHT)
        {
            one.y = start.y - markSize;
            two.y = start.y;
        }

        line = new Line2D.Double(res.mm2Pixels(one), res.mm2Pixels(two));

        list.add(line);

        one.y = start.y;
        two.y = start.y;
        if (c == Corner.TOPLEFT || c == Corner.BOTTOMLEFT)
        {
            one.x = start.x;
            two.x = start.x + markSize;
        }
        else
        if (c == Corner.TOPRIGHT || c == Corner.BOTTOMRIGHT)
        {
            one.x = start.x - markSize;
            two.x = start.x;
        }
            
        line = new Line2D.Double(res.mm2Pixels(one), res.mm2Pixels(two));

        list.add(line);

        return list;
    }

    protected Collection<Annotation> getAnnotations(Collection<Shape> c)
    {
        LinkedList<Annotation> list = new LinkedList<Annotation>();
            
        for (Shape s: c)
            list.add(new ShapeAnnotation(s, null, Color.black, 
            new BasicStroke(1f), false, null));
            
        return list;
    }

    @Override
    public String toString()
    {
        return CustomMarkProvider.getString("crop_source_mark");
    }

    @Override
    public CropSourceMarkFactory clone()
    {
        try
        {
            return (CropSourceMarkFactory) super.clone();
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
    
    enum Corner
    {
        TOPLEFT, TOPRIGHT, BOTTOMRIGHT, BOTTOMLEFT;
    }
    
    /** length of each line of a mark*/
    private static final int markSize = 635;
}
