package onyx.core.cutpath;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Area;

import onyx.core.cutfile.CutPath;

/**
 * Moves a cut path outwards (positive amount) or inwards (negative amount) by the amount, in
 * file units, keeping its outline.
 */
public class PathNormalizer
{
    private PathNormalizer()
    {
    }

    /**
     * @return the offset path (with no segments when shrinking leaves nothing of it); the path
     *         itself when the amount is 0 or the path is open.
     */
    public static CutPath normalizeCutPath(double amount, CutPath path)
    {
        if (amount == 0 || !path.isClosed())
            return path;

        Shape shape = path.createShape();
        Area area = new Area(shape);
        // The stroke is centred on the outline, so twice the amount reaches the amount on each
        // side; amount -5 gives width 10, of which 5 lies inside.
        BasicStroke stroke = new BasicStroke((float) (2 * Math.abs(amount)), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        Area border = new Area(stroke.createStrokedShape(shape));
        // Round caps and joins make grown corners round rather than pointed.
        if (amount > 0)
            area.add(border);
        else
            area.subtract(border);
        CutPath normalized = CutPath.createPath(area);
        normalized.setVisible(path.isVisible());
        return normalized;
    }
}
