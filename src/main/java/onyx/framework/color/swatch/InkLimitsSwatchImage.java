/*
 * Builds one annotated image: a column of ink labels on the left, then the image from cmykSwatch,
 * a gap one patch wide, and the image from rgbSwatch. Both constructors call init, which creates
 * the two SwatchImage objects from ColorSpaceSwatch grids that share the same percentage row
 * labels. getImage renders both at the requested resolution and patch size, fits the labels to the
 * height of the first image, and places everything as annotations of a JAI Annotator operation
 * whose output uses the constructor's color space.
 */
package onyx.framework.color.swatch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * <p>
 * This is the Ink Limits Swatch graphical representation.
 * It places the ink labels on the left, followed by a CMYK and an RGB
 * swatch side by side.
 *
 */
public class InkLimitsSwatchImage implements ISwatchImage {
    /**
     * Tile size for the output sample model, in pixels.
     */
    private static final Dimension PATCH_SIZE = new Dimension(10, 10);
    /**
     * Color space of the output image, built with 8 bits per component.
     */
    private final ColorSpace cs;
    private final String[] identifiers;

    private SwatchImage cmykSwatch;
    private SwatchImage rgbSwatch;
    
    /**
     * Constructor.
     * @param colorspace device color space
     * @param id name of the inks
     * @param numPatches the number of colors
     */
    public InkLimitsSwatchImage(final ColorSpace colorspace, final String id, final int numPatches)
    {
        cs = colorspace;
        // Wraps the single name so getImage handles both constructors through identifiers.length.
        identifiers = new String[] {id};
        init(numPatches);
    }
    /**
     * Constructor.
     * @param colorspace device color space
     * @param ids array of names of the inks
     * @param numPatches the number of colors
     */
    public InkLimitsSwatchImage(final ColorSpace colorspace, final String[] ids, final int numPatches)
    {
        cs = colorspace;
        // Stores the caller's array itself, not a copy.
        identifiers = ids;
        init(numPatches);
    }
    

    private void init(int numPatches) {
        String[] newLabels = new String[numPatches];
        for (int i=0; i<newLabels.length; i++) {
            // Each label is (i + 1) * 100 / numPatches, truncated: 10 patches give "10", "20" up
            // to "100", and 3 give "33", "66", "100".
            newLabels[i] = new Integer((int)(((i + 1) * (100.0 / numPatches)))).toString();
        }

        final ColorSpace rgbCS = OnxColorSpace.getInstance(3014);
        final ColorSpace cmykCS = OnxColorSpace.getInstance(3000);
        ColorSpaceSwatch cmykSwatchGraphic = new ColorSpaceSwatch(cmykCS, newLabels.length, newLabels);
        // SwatchImage converts this 1 by 1 buffer with mm2PixelsX and mm2PixelsY into the gap
        // between patches.
        cmykSwatch = new SwatchImage(cmykSwatchGraphic, new Dimension(1, 1));
        ColorSpaceSwatch rgbSwatchGraphic = new ColorSpaceSwatch(rgbCS, newLabels.length, newLabels);
        rgbSwatch = new SwatchImage(rgbSwatchGraphic, new Dimension(1, 1));        
    }

    public PlanarImage getImage(final Resolution res, final PatchSize patchSize) {
        final LinkedList<Annotation> annotations = new LinkedList<Annotation>();

        final PlanarImage patches1 = cmykSwatch.getImage(res, patchSize);
        final PlanarImage patches2 = rgbSwatch.getImage(res, patchSize);

        Point lPoint1, lPoint2;
        Rectangle textRegion;

        int x, h;
        // gap of one patch width
        x = res.inches2PixelsX(patchSize.getWidth());
        // make the ink labels the same size as the largest patch size
        h = patches1.getHeight();

        int size;
        Font printFont = FontUtil.getSystemFont();
        Font newFont;
        Dimension textDim;

        lPoint1 = new Point(0,0);
        // One name is drawn in a 72-point font, in a region whose width comes from the text "-10"
        // plus the gap and whose height is the whole first image.
        if (identifiers.length == 1) {
            size = 72;
            newFont = FontUtil.getFont(printFont, size, res);
            textDim = FontUtil.getTextSize(newFont, "-10");
            textRegion = new Rectangle(lPoint1.x, lPoint1.y, textDim.width + x, h);
            annotations.add(TextAnnotation.createTextAnnotation(identifiers[0], textRegion, newFont));
        } else {
             // so let's figure out the largest point size
            double pointSize = FontUtil.getFontSize(new Dimension(h, h), printFont, identifiers);
            // now, based on the point size, let's see if this font size will work
            // for all the labels within the given rectangle.
            newFont = FontUtil.getFont(new Dimension(h, h / identifiers.length), res, printFont.deriveFont((float)pointSize), identifiers);
            textDim = new Dimension();
            Dimension d;
            // Keeps the widest width and tallest height among the names so every label fits the
            // same region size.
            for (int i=0; i<identifiers.length; i++) {
                 d = FontUtil.getTextSize(newFont, identifiers[i]);
                 textDim.width = Math.max(textDim.width, d.width);
                 textDim.height = Math.max(textDim.height, d.height);
            }

            textRegion = new Rectangle(lPoint1.x, lPoint1.y, textDim.width + x, textDim.height);

            for(int i=0; i<identifiers.length; i++)   {
                annotations.add(TextAnnotation.createTextAnnotation(
                     identifiers[i], textRegion, 0.0F, newFont, Color.black, false));
                // Moves the region down one text height for the next name.
                textRegion.y += textDim.height;
            }
        }

        // Both branches give a label width of text width plus x. Example: text 40 px, x 20 px and
        // a first image 300 px wide put the first image at 60 and the second at 60 + 300 + 20 =
        // 380.
        lPoint1 = new Point(textRegion.width, 0);
        lPoint2 = new Point(lPoint1.x + patches1.getWidth() + x, 0);

        ImageAnnotation lImage1 = new ImageAnnotation(patches1, lPoint1.x, lPoint1.y);
        ImageAnnotation lImage2 = new ImageAnnotation(patches2, lPoint2.x, lPoint2.y);
        annotations.add(lImage1);
        annotations.add(lImage2);

        ImageLayout layout = new ImageLayout();
        int bits[] = new int[cs.getNumComponents()];
        for (int i=0; i<bits.length; i++) {
            bits[i] = 8;
        }
        // No alpha, opaque, byte data with one 8-bit component per channel of cs.
        ColorModel model = new ComponentColorModel(cs, bits, false,
                                                   true,
                                                   Transparency.OPAQUE,
                                                   DataBuffer.TYPE_BYTE);
        SampleModel lSampleModel = model.createCompatibleSampleModel(PATCH_SIZE.width, PATCH_SIZE.height);
        layout.setColorModel(model);
        layout.setSampleModel(lSampleModel);
        RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
        hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
        ParameterBlockJAI params = new ParameterBlockJAI("Annotator");
        params.setParameter("annotations", annotations);
        return JAI.create("Annotator", params, hints);
    }

    public static void main(String[] args) {
        // Demo: one ink named "2", 10 patches, 96 by 96 resolution and small patches, converted to
        // RGB before it is shown.
        int size = 10;

        ColorSpace cs = OnxColorSpace.getInstance(3000);
        InkLimitsSwatchImage swatch1 = new InkLimitsSwatchImage(cs, "2", size);

        PlanarImage img1 = swatch1.getImage(new Resolution(96, 96), PatchSize.SMALL);

        ImageUtil.displayImage(JAICreator.convertToRGB(img1, null), "Swatch");
    }
}
