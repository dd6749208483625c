package onyx.core.sourceimage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.Arrays;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.source.colormanagement.ColorCorrector;
import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.ICData;
import onyx.framework.media.jai.operator.ColorManipulationDescriptor;
import onyx.framework.ui.UIType;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

import org.junit.jupiter.api.Test;

/**
 * Wraps an image made here in the crop, scale and rotate decorators in the order SourcePage uses
 * and checks pixels, sizes and the cut file that come out.
 */
class SourceImageDecoratorChainTest
{
    /** 8x4 pixels at 254 dpi (one pixel = 10 units of 1/100 mm); pixel (x, y) = (10x, 10y, 7). */
    private static JAISourceImage source(CutFile cutFile)
    {
        // Band 0 is red in the raster, so samples are set as (R, G, B); the largest value, 70,
        // fits in a byte.
        BufferedImage bi = new BufferedImage(8, 4, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 8; x++)
                bi.getRaster().setPixel(x, y, new int[] { 10 * x, 10 * y, 7 });
        ImageDimension size = new ImageDimension(new Resolution(254, 254), new Dimension(8, 4));
        return new JAISourceImage(PlanarImage.wrapRenderedImage(bi), size, cutFile);
    }

    private static int[] px(ISourceImage image, int x, int y)
    {
        Raster r = image.getPlanarImage().getData();
        // Offset by the raster's origin, since a cropped or rotated image need not start at (0,
        // 0).
        return r.getPixel(x + r.getMinX(), y + r.getMinY(), (int[]) null);
    }

    private static Rectangle cutBounds(ISourceImage image)
    {
        return image.getCutFile().calculateBoundingBox(false);
    }

    @Test
    void cropScaleRotateChain()
    {
        // a cut rectangle around pixels 2..5 x 1..2 (units: 1/100 mm)
        CutFile cut = new CutFile();
        CutLayer layer = new CutLayer("layer");
        layer.addPath(CutPath.createPath(new java.util.LinkedList<Point>(Arrays.asList(
                new Point(20, 10), new Point(60, 10), new Point(60, 30), new Point(20, 30), new Point(20, 10)))));
        cut.addLayer(layer);
        JAISourceImage image = source(cut);

        // crop the left and right quarter: 4x4 pixels starting at source x = 2, same resolution
        ISourceImage cropped = new CropSourceImage(image, new DoubleRect(0.25, 0.0, 0.75, 1.0));
        assertEquals(new Dimension(4, 4), cropped.getSize().getSizePixels());
        assertEquals(254.0, cropped.getResolution().getResX(), 1e-6);
        assertEquals(4, cropped.getPlanarImage().getWidth());
        // Crop pixel (0, 0) is source (2, 0) and crop pixel (3, 3) is source (5, 3).
        assertArrayEquals(new int[] { 20, 0, 7 }, px(cropped, 0, 0));
        assertArrayEquals(new int[] { 50, 30, 7 }, px(cropped, 3, 3));
        // The cut's x range 20..60 moves left by the 2 cropped pixels (20 units) to 0..40; y is
        // unchanged.
        assertEquals(new Rectangle(0, 10, 40, 20), cutBounds(cropped));

        // magnify by 2 without resampling: same pixels, half the resolution, cut file doubled
        ISourceImage scaled = new ScaleSourceImage(cropped, new Magnification(2, 2));
        assertEquals(new Dimension(4, 4), scaled.getSize().getSizePixels());
        // 254 / 2 = 127 dpi. getWidthmm is in the same 1/100 mm units: 4 pixels at 127 dpi = 0.8
        // mm = 80.
        assertEquals(127.0, scaled.getResolution().getResX(), 1e-6);
        assertEquals(80, scaled.getSize().getWidthmm());
        assertEquals(new Rectangle(0, 20, 80, 40), cutBounds(scaled));

        // resample the magnified image back to 254 dpi: 8x8 pixels, each source pixel twice
        ISourceImage resampled = new PixelScaleSourceImage(cropped, new Magnification(2, 2), new Resolution(254, 254));
        assertEquals(new Dimension(8, 8), resampled.getSize().getSizePixels());
        assertEquals(8, resampled.getPlanarImage().getWidth());
        // Pixel (7, 7) comes from crop pixel (3, 3), which is source (5, 3).
        assertArrayEquals(new int[] { 50, 30, 7 }, px(resampled, 7, 7));
        // Pixel (2, 3) comes from crop pixel (1, 1), which is source (3, 1).
        assertArrayEquals(new int[] { 30, 10, 7 }, px(resampled, 2, 3));

        // a quarter turn clockwise of the uncropped 8x4 image: 4x8, source (0, 3) goes to the
        // top-left, source (7, 0) to the bottom-right
        RotateFlip quarter = new RotateFlip();
        quarter.rotate();
        ISourceImage rotated = new RotateFlipSourceImage(image, quarter);
        assertEquals(new Dimension(4, 8), rotated.getSize().getSizePixels());
        assertEquals(4, rotated.getPlanarImage().getWidth());
        assertArrayEquals(new int[] { 0, 30, 7 }, px(rotated, 0, 0));
        assertArrayEquals(new int[] { 70, 0, 7 }, px(rotated, 3, 7));
        // the cut rectangle x 20..60, y 10..30 in a 80x40 image turns to x 10..30, y 20..60
        assertEquals(new Rectangle(10, 20, 20, 40), cutBounds(rotated));

        // flipped only: mirrored left to right, pixels and cut file alike
        RotateFlip flip = new RotateFlip();
        flip.flipHorizontal();
        ISourceImage flipped = new RotateFlipSourceImage(image, flip);
        // Flipped pixel (0, 0) is source (7, 0).
        assertArrayEquals(new int[] { 70, 0, 7 }, px(flipped, 0, 0));
        // In an 80-unit-wide image, x 20..60 mirrors to 80 − 60 .. 80 − 20 = 20..60, so the box
        // stays where it was.
        assertEquals(new Rectangle(20, 10, 40, 20), cutBounds(flipped));
    }

    @Test
    void colourCorrectionMovesPixelsByItsStep()
    {
        ColorManipulationDescriptor.initialize(); // as SourcePage does
        // the "lighter" corrector's default step, added as the adjustments window adds it
        ICData correction = new ICData();
        correction.createProxy(ICData.UI_LIGHTER, UIType.UI_NORMAL);
        ((ColorCorrector) correction.getProxies()[0]).adjust(false);
        ISourceImage corrected = new ColorManipSourceImage(source(null), new ArrayList<ColorReplacement>(), correction);

        // the dark pixel (30, 30, 7) of the sRGB source gets lighter, not white
        assertArrayEquals(new int[] { 40, 40, 17 }, px(corrected, 3, 3));
    }

    @Test
    void printScanLinesReadEveryLineOfATileRow()
    {
        // the 8x4 image in tiles two lines high, as the print image op has them; lines are read
        // in order, as a print does, and come back inverted (255 - value) for RGB
        ImageLayout layout = new ImageLayout();
        layout.setTileWidth(8);
        layout.setTileHeight(2);
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source(null).getPlanarImage());
        // The byte data type is kept; the layout hint changes only the tiling.
        pb.add(DataBuffer.TYPE_BYTE);
        RenderedOp print = JAI.create("Format", pb, new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout));
        JAIPixelGrabber grabber = new JAIPixelGrabber(print);
        for (int y = 0; y < 4; y++) {
            byte[] line = grabber.getScanLine(y, null);
            assertNotNull(line, "line " + y);
            // 8 pixels × 3 bytes = 24.
            assertEquals(24, line.length);
            for (int x = 0; x < 8; x++) {
                // Bytes are signed in Java, so & 0xff is needed: 255 − 70 = 185 would otherwise
                // read as −71.
                assertEquals(255 - 10 * x, line[3 * x] & 0xff);
                assertEquals(255 - 10 * y, line[3 * x + 1] & 0xff);
                // The blue sample 7 inverts to 255 − 7 = 248.
                assertEquals(248, line[3 * x + 2] & 0xff);
            }
        }
    }
}
