/*
 * Draws four cross-shaped registration marks, one at each corner of a source image, as black line
 * annotations. getAnnotations finds the image corners from the given padding and the image size,
 * and getShape builds each cross with arms of halfSize around a corner point, trimming or
 * extending arm ends by one pixel depending on the corner. The protected getAnnotations turns the
 * lines into shape annotations. getPadding always reports halfSize on every side, which leaves
 * room for the arms outside the image.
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

/**
 * SourceMarkFactory to draw a set of four source corner marks for image assembly on the printing device.
 *
 */
public class RegistrationSourceMarkFactory implements ISourceMarkFactory
{
    /* constants that define the size of the four corner marks */
    private static final int halfSize = 635;
    /**
     * A single shared instance is returned from getPadding for every source and resolution, as the
     * interface requires the padding not to depend on the source.
     */
    private static final Padding padding = new Padding(halfSize, halfSize, halfSize, halfSize);
    private static final int numPixels = 1;

    /* defines the corners */
    enum RegCorner { TOPLEFT, TOPRIGHT, BOTTOMRIGHT, BOTTOMLEFT }

    public RegistrationSourceMarkFactory() {}

    /**
     * The padding parameter hides the static padding field inside this method.
     */
    public Collection<Annotation> getAnnotations(ImageDimension dimension, OverlapMarkInfo info, Padding padding, boolean pIsFrontside, double pTextSize)
    {
        ArrayList<Annotation> annotations = new ArrayList<Annotation>();

        // compute regmark field size
        Dimension field = new Dimension(dimension.getWidthmm(), dimension.getHeightmm());
        Resolution resolution = dimension.getResolution();
        int widthPix = resolution.pixels2mmX(numPixels);

        // compute offset to stitching field corner
        int offX = 0;
        int offY = 0;
        // The offset makes offX + halfSize equal the actual left pad whenever that pad exceeds
        // halfSize. For example, a left pad of 1000 gives offX = 365, so the image corner is at
        // 1000. A pad of halfSize or less leaves the offset at 0, and the corner is assumed at
        // halfSize.
        if (padding.getLeftPad() > halfSize)
            offX = padding.getLeftPad() - halfSize;
        if (padding.getTopPad() > halfSize)
            offY = padding.getTopPad() - halfSize;

        // get regmarks
        annotations.addAll(getAnnotations(getShape(
                new Point(offX + halfSize - widthPix, offY + halfSize - widthPix), resolution, RegCorner.TOPLEFT)));
        annotations.addAll(getAnnotations(getShape(
                new Point(offX + halfSize + field.width, offY + halfSize - widthPix), resolution, RegCorner.TOPRIGHT)));
        annotations.addAll(getAnnotations(getShape(
                new Point(offX + halfSize + field.width, offY + halfSize + field.height), resolution, RegCorner.BOTTOMRIGHT)));
        annotations.addAll(getAnnotations(getShape(
                new Point(offX + halfSize - widthPix, offY + halfSize + field.height), resolution, RegCorner.BOTTOMLEFT)));

        return annotations;
    }

    public Padding getPadding(Resolution arg0, boolean arg1)
    {
        return padding;
    }

    /* defines a cross with arms of length halfSize around onePoint
     */
    protected Collection<Shape> getShape(Point onePoint, Resolution resolution, RegCorner pCorner)
    {
        LinkedList<Shape> shapes = new LinkedList<Shape>();

        Point p1 = new Point();
        Point p2 = new Point();

        // add vertical half line without/with extra offset by numPixels
        int widthPix = resolution.pixels2mmX(numPixels);
        p1.x = onePoint.x;
        p2.x = onePoint.x;
        // For top corners the vertical arm is shortened by one pixel at both ends. For bottom
        // corners it reaches the full halfSize downward. With onePoint.y = 100 and one pixel = 1,
        // a top corner spans -534 to 734, while a bottom corner spans -534 to 735.
        if (pCorner == RegCorner.TOPLEFT || pCorner == RegCorner.TOPRIGHT)
        {
            p1.y = onePoint.y - halfSize + widthPix;
            p2.y = onePoint.y + halfSize - widthPix;
        }
        else
        {
            p1.y = onePoint.y - halfSize + widthPix;
            p2.y = onePoint.y + halfSize;
        }
        // The line stores copies of the converted coordinates, so reusing p1 and p2 below does not
        // change this line.
        shapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

        // add horizontal half line without/with extra offset by numPixels
        p1.y = onePoint.y;
        p2.y = onePoint.y;
        // Left corners trim the horizontal arm by one pixel at both ends, while right corners
        // extend it to the full halfSize on the right.
        if (pCorner == RegCorner.TOPLEFT || pCorner == RegCorner.BOTTOMLEFT)
        {
            p1.x = onePoint.x - halfSize + widthPix;
            p2.x = onePoint.x + halfSize - widthPix;
        }
        else
        {
            p1.x = onePoint.x - halfSize + widthPix;
            p2.x = onePoint.x + halfSize;	
        }
        shapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

        return shapes;
    }

    /**
     * Every mark is black with a one-unit stroke. setMarkColor below leaves this unchanged.
     */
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
        return CustomMarkProvider.getString("registration_source_mark");
    }

    /**
     * There are no instance fields, so the shallow copy is complete, and the catch cannot run
     * because the type is Cloneable.
     */
    public RegistrationSourceMarkFactory clone()
    {
        try
        {
            return (RegistrationSourceMarkFactory)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }
}
