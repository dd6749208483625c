package onyx.core.cutfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;

import org.junit.jupiter.api.Test;

/**
 * The Odyssey driver maps file marks onto the marks the cutter found: the four corners land
 * exactly and, for a skewed but parallel quad, inner points follow the affine map.
 */
class TransformBuilderTest
{
    @Test
    void perspectiveQuadMapsTheMarksOntoTheFoundMarks()
    {
        Point tl = new Point(0, 0), tr = new Point(10000, 0), bl = new Point(0, 5000), br = new Point(10000, 5000);
        // found 100 units lower on the right side: a shear
        Point ftl = new Point(0, 0), ftr = new Point(10000, 100), fbl = new Point(0, 5000), fbr = new Point(10000, 5100);

        // The four file marks come first, then the four found marks, in the same corner order.
        PerspectivePointTransformer t = TransformBuilder.perspectiveQuad(tl, tr, bl, br, ftl, ftr, fbl, fbr);
        assertEquals(ftl, t.transform(tl));
        assertEquals(ftr, t.transform(tr));
        assertEquals(fbl, t.transform(bl));
        assertEquals(fbr, t.transform(br));
        // The shear grows with x: at x 5000 the found marks are 50 lower, so (5000, 2500) lands at
        // (5000, 2550).
        assertEquals(new Point(5000, 2550), t.transform(new Point(5000, 2500)));
    }
}
