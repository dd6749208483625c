package onyx.framework.media;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.File;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Justification;

import org.junit.jupiter.api.Test;

/**
 * Runs the project's image chains (framework/utils/JAICreator and the Annotator operation the
 * project registers) on images made here, and checks the pixels.
 */
class ImagingChainTest
{
    /** A 4x4 RGB image whose pixel (x, y) is (10x, 10y, 7). */
    private static PlanarImage gradient()
    {
        BufferedImage bi = new BufferedImage(4, 4, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 4; x++)
                bi.getRaster().setPixel(x, y, new int[] { 10 * x, 10 * y, 7 });
        return PlanarImage.wrapRenderedImage(bi);
    }

    private static int[] px(Raster r, int x, int y)
    {
        return r.getPixel(x, y, (int[]) null);
    }

    @Test
    void scaleThenCropKeepsPixels()
    {
        // Doubling to 8x8 with the default nearest interpolation repeats each pixel 2x2.
        RenderedOp scaled = JAICreator.createScaleOp(gradient(), 8, 8, null, null);
        assertEquals(new Rectangle(0, 0, 8, 8), scaled.getBounds());
        assertArrayEquals(new int[] { 30, 20, 7 }, px(scaled.getData(), 7, 5));

        // The crop keeps image coordinates: (2,2) of the scaled image is source pixel (1,1).
        RenderedOp cropped = JAICreator.createCropOp(scaled, new Rectangle(2, 2, 4, 4), null);
        assertEquals(new Rectangle(2, 2, 4, 4), cropped.getBounds());
        assertArrayEquals(new int[] { 10, 10, 7 }, px(cropped.getData(), 2, 2));
        assertArrayEquals(new int[] { 20, 20, 7 }, cropped.getAsBufferedImage().getRaster().getPixel(3, 3, (int[]) null));

        // A rectangle reaching past the image stretches it first so x+width and y+height fit.
        RenderedOp stretched = JAICreator.createCropOp(gradient(), new Rectangle(2, 0, 4, 4), null);
        assertEquals(new Rectangle(2, 0, 4, 4), stretched.getBounds());
        assertArrayEquals(new int[] { 20, 0, 7 }, px(stretched.getData(), 3, 0));
    }

    @Test
    void annotatorPlacesSourceAndPaintsShapes()
    {
        // convertToRGB runs the Annotator over the source: the samples come through unchanged.
        RenderedOp rgb = JAICreator.convertToRGB(gradient(), null);
        assertEquals(new Rectangle(0, 0, 4, 4), rgb.getBounds());
        assertArrayEquals(new int[] { 30, 10, 7 }, px(rgb.getData(), 3, 1));

        // A 10x10 page filled with 200, the source placed at (5,5) and a filled black square at
        // (0,0)-(2,2) painted over everything.
        LinkedList<Annotation> annotations = new LinkedList<Annotation>();
        annotations.add(new ShapeAnnotation(new Rectangle(0, 0, 3, 3), null, Color.BLACK, null, true, null));
        ImageLayout layout = new ImageLayout();
        layout.setColorModel(ColorModel.getRGBdefault());
        layout.setSampleModel(ColorModel.getRGBdefault().createCompatibleSampleModel(4, 4));
        ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
        pb.setSource(gradient(), 0);
        pb.setParameter("fillColor", new Number[] { 200 });
        pb.setParameter("size", new Dimension(10, 10));
        pb.setParameter("tileSize", 4);
        pb.setParameter("annotations", annotations);
        pb.setParameter("sourcePlacements", new java.awt.Point[] { new java.awt.Point(5, 5) });
        RenderedOp page = JAI.create("Annotator", pb, new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout));

        Raster data = page.getData();
        assertEquals(new Rectangle(0, 0, 10, 10), data.getBounds());
        assertEquals(3, data.getNumBands()); // the layout's alpha is dropped
        assertArrayEquals(new int[] { 0, 0, 0 }, px(data, 2, 2));
        assertArrayEquals(new int[] { 200, 200, 200 }, px(data, 3, 3));
        assertArrayEquals(new int[] { 200, 200, 200 }, px(data, 9, 4));
        assertArrayEquals(new int[] { 10, 20, 7 }, px(data, 6, 7));
        assertArrayEquals(new int[] { 30, 30, 7 }, px(data, 8, 8));
    }

    @Test
    void textWithoutSizeIsDrawn()
    {
        // A text annotation given no size (a new text item's default) takes its text's size.
        ParagraphAnnotation text = new ParagraphAnnotation("Text", new Font(Font.SANS_SERIF, Font.PLAIN, 20),
                new Rectangle(0, 0, 0, 0), null, ParagraphAnnotation.Fit.SingleLine, new Justification());
        BufferedImage bi = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.WHITE);
        text.paint(g);
        g.dispose();
        int lit = 0;
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 100; x++)
                if (bi.getRGB(x, y) != 0xFF000000)
                    lit++;
        assertTrue(lit > 0);
    }

    @Test
    void storedImageIsReadBackAfterTheSave() throws Exception
    {
        File file = File.createTempFile("store", ".tiff");
        file.deleteOnExit();
        ImageStore store = new ImageStore(gradient(), ImageDimension.getDefault(gradient()), file, null);
        store.toSaveWorker.waitForTermination();

        PlanarImage read = store.getImage();
        assertArrayEquals(new int[] { 30, 10, 7 }, px(read.getData(), 3, 1));
    }
}
