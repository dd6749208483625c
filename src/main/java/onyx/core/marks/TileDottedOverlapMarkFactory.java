/*
 * Turns an OverlapMarkInfo into dashed line annotations. A side gets a line only when the info
 * flags it as overlapping and the matching switch on this factory is on. Each line runs the full
 * length of the tile, half the overlap in from that edge. Positions are worked out in mm from the
 * padding and the tile size, then converted to pixels by the dimension's resolution.
 */
package onyx.core.marks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Draws a dotted line through the middle of each overlap strip of a tile, on the sides chosen
 * (top, bottom, left, right) that overlap a neighbour, so the tiles can be lined up when mounted.
 * The marks lie inside the tile, so no padding is reserved. Dash and space lengths are in pixels.
 */
public class TileDottedOverlapMarkFactory implements ISourceMarkFactory
{
    /**
     * One shared instance, returned for every resolution and side.
     */
    private static final Padding NO_PADDING = new Padding(0, 0, 0, 0);

    /**
     * The side switches all start true, so by default every overlapping side gets a line; the info
     * still decides which sides overlap.
     */
    private Color markColor = Color.BLACK;
    private boolean topMark = true;
    private boolean bottomMark = true;
    private boolean leftMark = true;
    private boolean rightMark = true;
    private int dashLength = 4;
    private int spaceLength = 4;

    public TileDottedOverlapMarkFactory()
    {
    }

    public TileDottedOverlapMarkFactory(Color color)
    {
        markColor = color;
    }

    @Override
    public Collection<Annotation> getAnnotations(ImageDimension dimension, OverlapMarkInfo info, Padding padding,
            boolean isFrontside, double textSize)
    {
        Collection<Annotation> annotations = new ArrayList<Annotation>();
        // With no overlap info the result is an empty list, never null.
        if (info == null)
        {
            return annotations;
        }
        Resolution resolution = dimension.getResolution();
        int left = padding.getLeftPad();
        int top = padding.getTopPad();
        // Tile edges: the padding offsets the top-left corner, and the mm size gives the far
        // edges.
        int right = left + dimension.getWidthmm();
        int bottom = top + dimension.getHeightmm();
        // Example: padding left 10 and top 5, a 200 by 100 tile and overlap 7 give half 3
        // (truncated). The top line then runs at y 8 from x 10 to 210, the bottom line at y 102,
        // the left line at x 13 and the right line at x 207.
        int half = (int) (info.getOverlapSize() / 2);
        if (topMark && info.isOverlapTop())
        {
            annotations.add(line(resolution, new Point(left, top + half), new Point(right, top + half)));
        }
        if (bottomMark && info.isOverlapBottom())
        {
            annotations.add(line(resolution, new Point(left, bottom - half), new Point(right, bottom - half)));
        }
        if (leftMark && info.isOverlapLeft())
        {
            annotations.add(line(resolution, new Point(left + half, top), new Point(left + half, bottom)));
        }
        if (rightMark && info.isOverlapRight())
        {
            annotations.add(line(resolution, new Point(right - half, top), new Point(right - half, bottom)));
        }
        return annotations;
    }

    private Annotation line(Resolution resolution, Point from, Point to)
    {
        // A new stroke is built for each line: width 1, butt caps, and the dash array {dashLength,
        // spaceLength} at phase 0, which gives 4 on and 4 off with the defaults. The lengths are
        // read when the line is made.
        BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
                new float[] { dashLength, spaceLength }, 0.0f);
        return new ShapeAnnotation(new Line2D.Double(resolution.mm2Pixels(from), resolution.mm2Pixels(to)), null,
                markColor, stroke, false, null);
    }

    @Override
    public Padding getPadding(Resolution resolution, boolean isFrontside)
    {
        return NO_PADDING;
    }

    @Override
    public void setMarkColor(Color color)
    {
        markColor = color;
    }

    public boolean isTopMark()
    {
        return topMark;
    }

    public void setTopMark(boolean topMark)
    {
        this.topMark = topMark;
    }

    public boolean isBottomMark()
    {
        return bottomMark;
    }

    public void setBottomMark(boolean bottomMark)
    {
        this.bottomMark = bottomMark;
    }

    public boolean isLeftMark()
    {
        return leftMark;
    }

    public void setLeftMark(boolean leftMark)
    {
        this.leftMark = leftMark;
    }

    public boolean isRightMark()
    {
        return rightMark;
    }

    public void setRightMark(boolean rightMark)
    {
        this.rightMark = rightMark;
    }

    public int getDashLength()
    {
        return dashLength;
    }

    public void setDashLength(int dashLength)
    {
        this.dashLength = dashLength;
    }

    public int getSpaceLength()
    {
        return spaceLength;
    }

    public void setSpaceLength(int spaceLength)
    {
        this.spaceLength = spaceLength;
    }

    @Override
    public String toString()
    {
        return CustomMarkProvider.getString("dotted_overlap_mark");
    }

    @Override
    public TileDottedOverlapMarkFactory clone()
    {
        try
        {
            // Shallow copy. The fields are primitives and a Color, so switches and dash lengths
            // set on the copy leave this factory unchanged. The checked exception becomes an
            // InternalError because the method declares none.
            return (TileDottedOverlapMarkFactory) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }
}
