/*
 * Draws a thin black rectangle just outside the edges of a source image, as annotations placed
 * inside the padding that this factory asks for. getAnnotations works out the four corner points
 * in the same units as the image size, then getShapes joins them into a closed outline of four
 * lines converted to pixel coordinates. The protected getAnnotations wraps each line in a black
 * shape annotation with a one-unit stroke.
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

public class OutlineSourceMarkFactory implements ISourceMarkFactory
{
    public Collection<Annotation> getAnnotations(ImageDimension dimension, OverlapMarkInfo info, Padding padding, boolean pIsFrontside, double textSize)
    {
        ArrayList<Annotation> annotations = new ArrayList<Annotation>();
        ArrayList<Point> points = new ArrayList<Point>();
        Dimension size = new Dimension(dimension.getWidthmm(), dimension.getHeightmm());
        Resolution resolution = dimension.getResolution();

        // The width of one pixel sets both the outline's thickness offset and the least inset, so
        // minX - size1 and minY - size1 never go below zero.
        int size1 = resolution.pixels2mmX(1);
        int minX = size1;
        int minY = size1;

        // A wider padding moves the image corner inward. For example, with size1 = 1 and a left
        // pad of 5, minX is 5 and the left edge of the outline sits at 4.
        if (padding.getLeftPad() > minX)
            minX = padding.getLeftPad();
        if (padding.getTopPad() > minY)
            minY = padding.getTopPad();

        // Points run clockwise from the top left. The left and top edges sit one pixel outside the
        // image, while the right and bottom edges sit right at minX + width and minY + height.
        points.add(new Point(minX - size1, minY - size1));
        points.add(new Point(minX + size.width, minY - size1));
        points.add(new Point(minX + size.width, minY + size.height));
        points.add(new Point(minX - size1, minY + size.height));

        annotations.addAll(getAnnotations(getShapes(points, resolution)));
        return annotations;
    }

    public Padding getPadding(Resolution resolution, boolean isfrontside)
    {
        // A null resolution falls back to one unit on every side instead of one pixel.
        if(resolution != null)
        {
            int size = resolution.pixels2mmX(1);
            return new Padding(size, size, size, size);
        }
        else
            return new Padding(1, 1, 1, 1);
    }

    public Dimension getMinimumSize(Resolution resolution)
    {
        int xborder = resolution.pixels2mmX(2);
        int yborder = resolution.pixels2mmY(2);

        return new Dimension(xborder, yborder);
    }

    protected Collection<Shape> getShapes(ArrayList<Point> points, Resolution resolution)
    {
        LinkedList<Shape> shapes = new LinkedList<Shape>();
        Point to;

        // The last point is joined back to the first, so n points give n lines and a closed shape.
        // An empty list gives no shapes.
        for (int i = 0; i < points.size(); i++)
        {
            Point from = points.get(i);
            if (i == points.size() - 1)
                to = points.get(0);
            else
                to = points.get(i + 1);

            shapes.add(new Line2D.Double(resolution.mm2Pixels(from), resolution.mm2Pixels(to)));
        }

        return shapes;
    }

    protected Collection<Annotation> getAnnotations(Collection<Shape> shapes)
    {
        LinkedList<Annotation> result = new LinkedList<Annotation>();

        for (Shape shape : shapes)
            result.add(new ShapeAnnotation(shape, null, Color.black, new BasicStroke(1.0f), false, null));

        return result;
    }

    public void setMarkColor(Color color)
    {
    }

    public String toString()
    {
        return CustomMarkProvider.getString("outline_source_mark");
    }

    /**
     * There are no instance fields, so the shallow copy from Object.clone is a full copy. The
     * interface extends Cloneable, so the catch cannot run.
     */
    public OutlineSourceMarkFactory clone()
    {
        try
        {
            return (OutlineSourceMarkFactory) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }
}
