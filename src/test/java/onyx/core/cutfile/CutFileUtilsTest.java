/*
 * Tests CutFileUtils and CutFile on one fixed job: marks at the corners of a 1000 x 500 box from
 * (100, 200) to (1100, 700), and a 200 x 200 square path at (300, 300) inside it. Each test that
 * needs the job builds a fresh one through job(), so a test that hides paths or renames a setting
 * changes no other test's job. Results are checked as bounding boxes, mark types and positions,
 * and for bowing as the point list that points() reads out of a shape.
 */
package onyx.core.cutfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

import onyx.core.cutter.ICutterDriver.Rotate;
import onyx.framework.utils.Resolution;

import org.junit.jupiter.api.Test;

/**
 * The rules the cutter drivers rest on: the rotate transform keeps the job in place, corner
 * marks are found in the rotated frame, only visible content is cut, a crop keeps each layer's
 * cut setting, a file without preview layers has no preview shapes, paths grow or shrink, and
 * bowing moves points along the feed.
 */
class CutFileUtilsTest
{
    /** A 1000 x 500 job at (100, 200) with a mark at each corner and one square path. */
    private static CutFile job()
    {
        // The marks span x 100 to 1100 and y 200 to 700, which gives the 1000 x 500 job box that
        // the rotation checks below work from.
        CutFile file = new CutFile();
        file.addRegistrationMark(new CutRegMark(100, 200, "TL"));
        file.addRegistrationMark(new CutRegMark(1100, 200, "TR"));
        file.addRegistrationMark(new CutRegMark(100, 700, "BL"));
        file.addRegistrationMark(new CutRegMark(1100, 700, "BR"));
        CutLayer layer = new CutLayer("cut");
        layer.addPath(new Rectangle(300, 300, 200, 200));
        file.addLayer(layer);
        return file;
    }

    @Test
    void rotateTransformTurnsInPlaceAndCornerMarksFollow()
    {
        CutFile file = job();
        // An unturned job gets no transform at all, not just one that moves nothing.
        assertTrue(CutFileUtils.calculateRotateTransform(Rotate.ROTATE_0, file).isIdentity());

        AffineTransform t90 = CutFileUtils.calculateRotateTransform(Rotate.ROTATE_90, file);
        // Turned a quarter, the 1000 x 500 box becomes 500 x 1000 and its top left corner stays at
        // (100, 200), so the job is turned about its own corner rather than about the origin.
        Rectangle turned = t90.createTransformedShape(file.calculateBoundingBox(true)).getBounds();
        assertEquals(new Rectangle(100, 200, 500, 1000), turned);

        // Unrotated corners are the marks themselves (CutDocument moves them in place).
        CutRegMark tl = CutFileUtils.getTopLeftMark(file);
        assertEquals("TL", tl.getType());
        // assertSame checks identity with the first mark added, so the corner getter hands back
        // the stored object itself.
        assertSame(tl, file.getRegistrationMarks().iterator().next());
        assertEquals("BR", CutFileUtils.getBottomRightMark(file).getType());

        // A quarter turn clockwise brings the bottom left mark to the top left.
        CutRegMark tl90 = CutFileUtils.getTopLeftMark(file, Rotate.ROTATE_90);
        assertEquals("BL", tl90.getType());
        // BL starts at (100, 700); after the turn it sits at the turned box's top left corner,
        // (100, 200).
        assertEquals(new Point(100, 200), new Point(tl90.x, tl90.y));
        assertEquals("TL", CutFileUtils.getTopRightMark(file, Rotate.ROTATE_90).getType());
        CutRegMark br180 = CutFileUtils.getBottomRightMark(file, Rotate.ROTATE_180);
        // A half turn about the box centre (600, 450) maps TL at (100, 200) to (2 * 600 - 100, 2 *
        // 450 - 200) = (1100, 700), the bottom right corner.
        assertEquals("TL", br180.getType());
        assertEquals(new Point(1100, 700), new Point(br180.x, br180.y));

        CutRegMark moved = CutFileUtils.transformRegMark(AffineTransform.getTranslateInstance(0.6, -0.4), tl);
        // Neither coordinate is truncated: 100.6 becomes 101 and 199.6 becomes 200, and the mark
        // keeps its type.
        assertEquals(new Point(101, 200), new Point(moved.x, moved.y));
        assertEquals("TL", moved.getType());

        // A file with no marks gives null rather than an exception.
        assertNull(CutFileUtils.getTopLeftMark(new CutFile()));
    }

    @Test
    void visibleCopyDropsHiddenLayersAndPaths()
    {
        CutFile file = job();
        CutLayer layer = file.getLayers().iterator().next();
        // The extra 50 x 50 path goes on the same layer and is then hidden through getLast, so the
        // layer holds one shown and one hidden path.
        layer.addPath(new Rectangle(600, 300, 50, 50));
        layer.getPaths().getLast().setVisible(false);
        CutLayer hidden = new CutLayer("hidden");
        hidden.addPath(new Rectangle(0, 0, 10, 10));
        hidden.setVisible(false);
        file.addLayer(hidden);

        // getVisible builds a new file; the last assertion checks that the source file still has
        // both of its layers.
        CutFile visible = CutFileUtils.getVisible(file);
        assertEquals(1, visible.getLayers().size());
        assertEquals(1, visible.getLayers().iterator().next().getPathCount());
        // All four marks are copied, because visibility applies to layers and paths only.
        assertEquals(4, visible.getRegistrationMarks().size());
        assertEquals(2, file.getLayers().size());
    }

    @Test
    void cropKeepsTheCutLayerSettingName()
    {
        CutFile file = job();
        file.getLayers().iterator().next().setCutLayerSettingName("Kiss cut");

        // Cropping to a box moves paths by its corner: the square at 300 minus the box corner at
        // 200 lands at 100.
        CutLayer cropped = file.cropToBox(new Rectangle(200, 200, 400, 400)).getLayers().iterator().next();
        assertEquals(new Rectangle(100, 100, 200, 200), cropped.calculateBoundingBox());
        assertEquals("Kiss cut", cropped.getCutLayerSettingName());
    }

    @Test
    void transformedPreviewShapesAreEmptyBeforeAnyPreviewLayer()
    {
        // The job has only a cut layer, so the result is an empty collection, not null.
        assertTrue(job().getTransformedPreviewShapes(new Resolution(254, 254)).isEmpty());
    }

    @Test
    void expandGrowsAndShrinksClosedPaths()
    {
        CutFile file = job();
        // Each call starts from the unchanged job: 300..500 grown by 20 is 280..520, and shrunk by
        // 20 is 320..480, not a further shrink of the grown square.
        Rectangle grown = CutFileUtils.expandCutFile(file, 20).getLayers().iterator().next().calculateBoundingBox();
        assertEquals(new Rectangle(280, 280, 240, 240), grown, "grown by 20 on every side");
        Rectangle shrunk = CutFileUtils.expandCutFile(file, -20).getLayers().iterator().next().calculateBoundingBox();
        assertEquals(new Rectangle(320, 320, 160, 160), shrunk);
        // Shrinking the 200 wide square by 150 on each side would need 300 of width, so no path is
        // left.
        assertEquals(0, CutFileUtils.expandCutFile(file, -150).getLayers().iterator().next().getPathCount(),
                "a path that shrinks to nothing is left out");
    }

    @Test
    void bowingMovesPointsAlongTheFeedAfterTheStart()
    {
        // A line across a 1000 wide media at y = 50, before the bowing start, and one at y = 500.
        Shape before = CutFileUtils.bowShape(new Line2D.Double(0, 50, 1000, 50), 1000, 100, 40, 100);
        // Every point of the first line stays at y = 50.
        for (double[] p : points(before))
            assertEquals(50, p[1], 1e-9);

        Shape after = CutFileUtils.bowShape(new Line2D.Double(0, 500, 1000, 500), 1000, 100, 40, 100);
        java.util.List<double[]> pts = points(after);
        assertEquals(11, pts.size(), "cut into steps of 100");
        assertEquals(500, pts.get(0)[1], 1e-9);
        assertEquals(540, pts.get(5)[1], 1e-9, "the full amount in the middle of the media");
        assertEquals(500, pts.get(10)[1], 1e-9);
    }

    /**
     * Collects the first coordinate pair of each segment except close; for a curve segment only
     * its first control point would be kept.
     */
    private static java.util.List<double[]> points(Shape s)
    {
        java.util.List<double[]> pts = new java.util.ArrayList<double[]>();
        for (PathIterator it = s.getPathIterator(null); !it.isDone(); it.next())
        {
            double[] c = new double[6];
            if (it.currentSegment(c) != PathIterator.SEG_CLOSE)
                pts.add(new double[] { c[0], c[1] });
        }
        return pts;
    }
}
