package onyx.core.cutfile;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Collection;

import onyx.core.cutpath.PathNormalizer;
import onyx.core.cutter.ICutterDriver.Rotate;

/**
 * Helpers shared by the cutter drivers and the cut server: the rotate transform of a cut file,
 * its corner registration marks, visible content, path expansion and media bowing.
 * Coordinates grow to the right (x) and down (y), so the top left mark has the smallest x and y.
 */
public class CutFileUtils
{
    private CutFileUtils()
    {
    }

    /**
     * Builds the transform that turns the cut file by the given quarter turns (clockwise on
     * screen) about its bounding box, marks included, so that the turned box keeps the top left
     * corner of the original box.
     * @return the transform, the identity for ROTATE_0 or an empty file.
     */
    public static AffineTransform calculateRotateTransform(Rotate rotation, CutFile file)
    {
        AffineTransform xform = new AffineTransform();
        if (rotation == null || rotation == Rotate.ROTATE_0 || file == null)
            return xform;

        // true takes the marks into the box, so marks and paths turn as one.
        Rectangle box = file.calculateBoundingBox(true);
        if (box == null)
            return xform;

        // Relies on the Rotate order: ordinals 1, 2 and 3 must be 90, 180 and 270 degrees
        // clockwise.
        int quadrants = rotation.ordinal();
        AffineTransform turn = AffineTransform.getQuadrantRotateInstance(quadrants);
        Rectangle turned = turn.createTransformedShape(box).getBounds();

        // For a box (10, 20, 100 x 50) turned once, the turned box is (-70, 10, 50 x 100); the
        // shift (80, 10) puts it back at (10, 20).
        xform.translate(box.x - turned.x, box.y - turned.y);
        // Concatenated after the translate, so points are turned first and then shifted.
        xform.concatenate(turn);
        return xform;
    }

    /**
     * Applies the transform to a point, rounding to the nearest whole unit.
     */
    public static Point transformPoint(AffineTransform xform, Point p)
    {
        Point2D dst = xform.transform(new Point2D.Double(p.x, p.y), null);
        // Rounds half up: 2.5 becomes 3 and -2.5 becomes -2.
        return new Point((int) Math.round(dst.getX()), (int) Math.round(dst.getY()));
    }

    /**
     * Applies the transform to a registration mark; the mark keeps its type.
     */
    public static CutRegMark transformRegMark(AffineTransform xform, CutRegMark mark)
    {
        Point p = transformPoint(xform, mark);
        return new CutRegMark(p.x, p.y, mark.getType());
    }

    public static CutRegMark getTopLeftMark(CutFile file)
    {
        // A null transform takes the marks as they are in the file.
        return getCornerMark(file.getRegistrationMarks(), null, false, false);
    }

    public static CutRegMark getTopRightMark(CutFile file)
    {
        return getCornerMark(file.getRegistrationMarks(), null, true, false);
    }

    public static CutRegMark getBottomLeftMark(CutFile file)
    {
        return getCornerMark(file.getRegistrationMarks(), null, false, true);
    }

    public static CutRegMark getBottomRightMark(CutFile file)
    {
        return getCornerMark(file.getRegistrationMarks(), null, true, true);
    }

    /**
     * The top left mark after turning the file by the rotation (see calculateRotateTransform),
     * in the turned coordinates.
     */
    public static CutRegMark getTopLeftMark(CutFile file, Rotate rotation)
    {
        // The transform is rebuilt on each call, so asking for all four corners builds it four
        // times.
        return getCornerMark(file.getRegistrationMarks(), calculateRotateTransform(rotation, file), false, false);
    }

    public static CutRegMark getTopRightMark(CutFile file, Rotate rotation)
    {
        return getCornerMark(file.getRegistrationMarks(), calculateRotateTransform(rotation, file), true, false);
    }

    public static CutRegMark getBottomLeftMark(CutFile file, Rotate rotation)
    {
        return getCornerMark(file.getRegistrationMarks(), calculateRotateTransform(rotation, file), false, true);
    }

    public static CutRegMark getBottomRightMark(CutFile file, Rotate rotation)
    {
        return getCornerMark(file.getRegistrationMarks(), calculateRotateTransform(rotation, file), true, true);
    }

    /**
     * Finds the mark nearest to one corner of the box around all marks.
     * @return the (transformed) mark, or null when the file has no marks.
     */
    private static CutRegMark getCornerMark(Collection<CutRegMark> marks, AffineTransform xform,
                                            boolean right, boolean bottom)
    {
        if (marks == null || marks.isEmpty())
            return null;

        Rectangle box = null;
        java.util.List<CutRegMark> placed = new java.util.ArrayList<CutRegMark>();
        for (CutRegMark m : marks)
        {
            // Marks are transformed before the box is built, so the corner is that of the turned
            // marks.
            CutRegMark t = (xform == null) ? m : transformRegMark(xform, m);
            placed.add(t);
            if (box == null)
                box = new Rectangle(t.x, t.y, 0, 0);
            else
                box.add(t);
        }

        // The corner of the box around the marks, not around the paths; with marks at (0,0),
        // (100,0), (0,80) and (100,80) the top right corner is (100,0).
        double cx = right ? box.getMaxX() : box.getMinX();
        double cy = bottom ? box.getMaxY() : box.getMinY();
        CutRegMark best = null;
        double bestDist = Double.MAX_VALUE;
        for (CutRegMark t : placed)
        {
            // Squared distance gives the same order as distance without a square root.
            double d = Point2D.distanceSq(cx, cy, t.x, t.y);
            // Strict less-than: of marks at the same distance, the first in collection order wins.
            if (d < bestDist)
            {
                bestDist = d;
                best = t;
            }
        }
        return best;
    }

    /**
     * Returns a copy of the file that holds only its visible layers and, in them, the visible
     * paths. Marks and options are kept.
     */
    public static CutFile getVisible(CutFile file)
    {
        CutFile visible = new CutFile(file);
        visible.removeAllLayers();
        // Marks and options are added only when the copy came out without them, so they are not
        // doubled.
        if (visible.getRegistrationMarks().isEmpty())
            visible.addRegistrationMarks(file.getRegistrationMarks());
        if (visible.getCutOptions().isEmpty())
            visible.addCutOptions(file.getCutOptions());
        visible.rotation = file.rotation;

        for (CutLayer layer : file.getLayers())
        {
            if (!layer.isVisible())
                continue;
            CutLayer newLayer = new CutLayer(layer.getName());
            newLayer.setCutLayerSettingName(layer.getCutLayerSettingName());
            // Only visible paths are taken, and only from visible layers.
            for (CutPath path : layer.getVisiblePaths())
                newLayer.addPath(path);
            visible.addLayer(newLayer);
        }
        return visible;
    }

    /**
     * Grows (positive amount) or shrinks (negative amount) every closed path of the file by the
     * amount, in file units (see PathNormalizer); paths that shrink to nothing are left out.
     */
    public static CutFile expandCutFile(CutFile file, int amount)
    {
        CutFile expanded = new CutFile(file);
        expanded.removeAllLayers();
        if (expanded.getRegistrationMarks().isEmpty())
            expanded.addRegistrationMarks(file.getRegistrationMarks());

        for (CutLayer layer : file.getLayers())
        {
            CutLayer newLayer = new CutLayer(layer.getName());
            newLayer.setCutLayerSettingName(layer.getCutLayerSettingName());
            // Unlike getVisible, hidden layers are kept, with their flag.
            newLayer.setVisible(layer.isVisible());
            for (CutPath path : layer.getPaths())
            {
                // Open paths and an amount of 0 come back as the same path.
                CutPath newPath = PathNormalizer.normalizeCutPath(amount, path);
                // A path shrunk to nothing comes back without segments and is dropped.
                if (!newPath.getPathSegments().isEmpty())
                    newLayer.addPath(newPath);
            }
            expanded.addLayer(newLayer);
        }
        return expanded;
    }

    /**
     * Returns a copy of the file with every path bowed by the file's bowing settings
     * (media width, bowing start and amount, see bowShape).
     */
    public static CutFile bowShapes(CutFile file)
    {
        CutFile bowed = new CutFile(file);
        bowed.removeAllLayers();
        if (bowed.getRegistrationMarks().isEmpty())
            bowed.addRegistrationMarks(file.getRegistrationMarks());
        bowed.rotation = file.rotation;
        // The media is bowed only once: the copy is flat again.
        bowed.setBowingAmount(0);

        double step = 25400; // 254 mm in hundredths of a millimetre
        for (CutLayer layer : file.getLayers())
        {
            CutLayer newLayer = new CutLayer(layer.getName());
            newLayer.setCutLayerSettingName(layer.getCutLayerSettingName());
            newLayer.setVisible(layer.isVisible());
            for (CutPath path : layer.getPaths())
            {
                // Settings come from the source file, because the copy's bowing amount is already
                // 0.
                Shape shape = bowShape(path.createShape(), file.getMediaWidth(), file.getBowingStart(),
                        file.getBowingAmount(), step);
                CutPath newPath = CutPath.createPath(shape);
                newPath.setVisible(path.isVisible());
                newLayer.addPath(newPath);
            }
            bowed.addLayer(newLayer);
        }
        return bowed;
    }

    /**
     * Bows a shape the way a media that bows across its width moves the print: a point at x
     * (across the media, 0 to mediaWidth) and y (along the feed) is moved along y by
     * amount * 4u(1-u), u = x / mediaWidth, once y has passed bowingStart. Curves are flattened
     * and lines cut into pieces no longer than the step so that they bend with the media.
     */
    public static Shape bowShape(Shape shape, double mediaWidth, double bowingStart, double amount, double step)
    {
        // Nothing to bow; a width of 0 or less would divide by zero or flip u.
        if (amount == 0 || mediaWidth <= 0)
            return shape;
        // A step of 0 or less falls back to one piece per media width.
        if (step <= 0)
            step = mediaWidth;

        GeneralPath result = new GeneralPath();
        // Flattened, so only moveTo, lineTo and close come back; the flatness is a hundredth of
        // the step but at least 1, for example 254 for a step of 25400.
        PathIterator it = shape.getPathIterator(null, Math.max(step / 100.0, 1.0));
        double[] c = new double[6];
        double lastX = 0, lastY = 0, moveX = 0, moveY = 0;
        while (!it.isDone())
        {
            int type = it.currentSegment(c);
            switch (type)
            {
                case PathIterator.SEG_MOVETO:
                    Point2D m = bowPoint(c[0], c[1], mediaWidth, bowingStart, amount);
                    result.moveTo(m.getX(), m.getY());
                    // The flat start is kept for the closing line.
                    moveX = c[0];
                    moveY = c[1];
                    lastX = c[0];
                    lastY = c[1];
                    break;
                case PathIterator.SEG_LINETO:
                    // lastX and lastY hold flat coordinates, so each piece is bowed from the flat
                    // line.
                    bowLine(result, lastX, lastY, c[0], c[1], true, mediaWidth, bowingStart, amount, step);
                    lastX = c[0];
                    lastY = c[1];
                    break;
                case PathIterator.SEG_CLOSE:
                    // closePath draws the last piece back to the start
                    bowLine(result, lastX, lastY, moveX, moveY, false, mediaWidth, bowingStart, amount, step);
                    result.closePath();
                    lastX = moveX;
                    lastY = moveY;
                    break;
                // A flattening iterator gives no curves, so nothing else reaches here.
                default:
                    break;
            }
            it.next();
        }
        return result;
    }

    /**
     * Adds the line to (x1, y1) in pieces no longer than the step, each piece's end bowed; the
     * line's own end only when withEnd is set.
     */
    private static void bowLine(GeneralPath result, double x0, double y0, double x1, double y1, boolean withEnd,
            double mediaWidth, double bowingStart, double amount, double step)
    {
        double dx = x1 - x0;
        double dy = y1 - y0;
        // A line of 60000 with a step of 25400 gives 3 pieces of 20000; a line of length 0 still
        // gives 1.
        int pieces = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy) / step));
        // Points at 1/pieces up to (pieces-1)/pieces, plus the end itself when withEnd is set.
        for (int i = 1; i < pieces || (withEnd && i == pieces); i++)
        {
            double f = (double) i / pieces;
            Point2D p = bowPoint(x0 + dx * f, y0 + dy * f, mediaWidth, bowingStart, amount);
            result.lineTo(p.getX(), p.getY());
        }
    }

    private static Point2D bowPoint(double x, double y, double mediaWidth, double bowingStart, double amount)
    {
        // The offset jumps in at bowingStart rather than growing in.
        if (y < bowingStart)
            return new Point2D.Double(x, y);
        // u is held to 0..1, so points off the media get an offset of 0.
        double u = Math.min(Math.max(x / mediaWidth, 0), 1);
        // The offset is largest at mid width: u = 0.5 gives the full amount, u = 0.25 gives 0.75
        // of it.
        return new Point2D.Double(x, y + amount * 4 * u * (1 - u));
    }
}
