package onyx.core.labels;

import java.awt.Point;

import onyx.framework.utils.ImageDimension;

/**
 * <b>Title:</b> ISourceLabel<br>
 * <b>Description:</b> Provide label for the source image<br>
 */
public interface ISourceLabel
{
    /**
     * <b>Title:</b> Location<br>
     * <b>Description:</b> Label location for enhancement of a source image<br>
     */
    enum Location {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    /**
     * Font size is in points; the factory converts it to pixels using the source image resolution.
     */
    int getFontSize();
    Location getLabelLocation();
    double getLabelDistance();
    String getComment();
    Point getCopyInfo();
    String getLabelText(ImageDimension originalSize);
    String getLabelText(double width, double height);
}
