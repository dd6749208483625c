package onyx.framework.color.swatch;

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
import java.util.HashMap;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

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
 * This is the Swatch graphical representation.
 *
 */
public class SwatchImage implements ISwatchImage {
     /**
      * This is the size of the actual color patches in pixels. The patches
      * are scaled to the requested patch size when the image is built.
      */
     private static final Dimension PATCH_SIZE = new Dimension(10, 10);

     private Dimension buffer = new Dimension(0, 0);

     private final ColorSpaceSwatch swatch;

     /**
      * These are the actual patches that represents the colors of the swatch.
      * The keys of the map represent the coordinate point in the grid
      * while the value represents the color associated with that key in
      * PlanarImage form.
      */
     private HashMap<Point, PlanarImage> patches;

     /**
      * This is the amount of patches horizontally.
      */
     private int numX;

     /**
      * This is the amount of patches vertically.
      */
     private int numY;


     /**
      * SwatchImage without the spaces.
      *
      * @param newSwatchStructure the swatch to render
      */
     public SwatchImage(ColorSpaceSwatch newSwatchStructure) {
         swatch = newSwatchStructure;

         patches = new HashMap<Point, PlanarImage>();

         numX = newSwatchStructure.getColumnCount();
         // Uses all rows here, while only visible rows get patches below.
         numY = newSwatchStructure.rows;

         ColorSpace cs = newSwatchStructure.getColorSpace();

         // 8 bits per color component
         int[] bits = new int[cs.getNumComponents()];
         for (int i=0; i<bits.length; i++) {
             bits[i] = 8;
         }
         ColorModel model = new ComponentColorModel(cs, bits, false,
                                                    true,
                                                    Transparency.OPAQUE,
                                                    DataBuffer.TYPE_BYTE);
         SampleModel lSampleModel = model.createCompatibleSampleModel(PATCH_SIZE.width,
                                                                      PATCH_SIZE.height);

         ImageLayout layout = new ImageLayout();
         if (lSampleModel != null) {
             layout.setSampleModel(lSampleModel);
         }
         layout.setColorModel(model);
         RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
         int x, y;

         // y counts only the visible rows
         y = 0;
         // Patches are keyed by (column, visible row index), so hidden rows leave no gap in the
         // grid.
         for (int i=0; i<numY; i++) {
             if (newSwatchStructure.isRowVisible(i)) {
                 for (int j=0; j<numX; j++) {
                     x = j;

                     float[] comp = newSwatchStructure.getColorComponentsAt(j, i, false);
                     Byte[] pixel = new Byte[comp.length];
                     for (int k=0; k<pixel.length; k++) {
                         // Components are scaled from 0-1 to 0-255 and truncated; values above 127
                         // wrap to negative bytes but keep the same unsigned bits.
                         pixel[k] = new Byte((byte)(int)(comp[k] * 255.0F));
                     }

                     RenderedOp patch = JAICreator.createConstantOp(PATCH_SIZE.width,
                                                                    PATCH_SIZE.height,
                                                                    pixel, hints);
                     patches.put(new Point(x, y), patch);
                 }
                 y++;
             }
         }
     }

     /**
      * SwatchImage with spaces.
      *
      * @param newSwatchStructure the swatch to render
      * @param pixelBuffer buffer between each of the color patches.
      */
     public SwatchImage(ColorSpaceSwatch newSwatchStructure, Dimension pixelBuffer) {
         // The buffer is in millimetres; it is turned into pixels at the resolution when the image
         // is built.
         this(newSwatchStructure);
         buffer = pixelBuffer;
     }

     public void setPixelBuffer(Dimension dimension) {
         buffer = dimension;
     }

     /**
      * Builds the swatch image with its row and column labels.
      *
      * @param res resolution tag.
      * @param patchSize the size of the patches.
      * @return the annotated swatch image
      */
     public PlanarImage getImage(Resolution res, PatchSize patchSize) {
           // the height and width of a color patch.
           final int width  = res.inches2PixelsX(patchSize.getWidth());
           final int height = res.inches2PixelsY(patchSize.getHeight());
           final Dimension d = new Dimension(width, height);
           final LinkedList<Annotation> annotations = new LinkedList<Annotation>();
           annotations.addAll(getLabelAnnotations(res, d));
           annotations.addAll(getImageAnnotations(res, d));

           ImageLayout layout = new ImageLayout();

           final ColorSpace cs = swatch.getColorSpace();

           // 8 bits per color component
           final int bits[] = new int[cs.getNumComponents()];
           for (int i=0; i<bits.length; i++) {
               bits[i] = 8;
           }

           final ColorModel model = new ComponentColorModel(cs, bits, false,
                                                            true,
                                                            Transparency.OPAQUE,
                                                            DataBuffer.TYPE_BYTE);
           final SampleModel lSampleModel = model.createCompatibleSampleModel(PATCH_SIZE.width,
                                                                              PATCH_SIZE.height);
           layout.setColorModel(model);
           layout.setSampleModel(lSampleModel);
           final RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);

           // white background for RGB, zero otherwise
           Number[] bg = new Number[1];
           // A zero fill is white only for RGB; for subtractive spaces zero means no ink, so both
           // cases give a blank background.
           if (cs instanceof OnxColorSpace && ((OnxColorSpace) cs).isRGB()) {
               bg[0] = 255;
           } else {
               bg[0] = 0;
           }
           hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
           ParameterBlockJAI params = new ParameterBlockJAI("Annotator");
           params.setParameter("fillColor", bg);
           params.setParameter("annotations", annotations);
           return JAI.create("Annotator", params, hints);
    }

    /**
     * Creates the row and columns labels for the given swatch. This assumes
     * that the image has the color patches and is laid out from top left
     * corner to the bottom right.
     * The top left corner is not used. The top row contains the labels
     * for the columns. The left most column (excluding the top left corner)
     * contains the labels for the rows.
     * @return LinkedList of Labels contained in Annotations.
     */
    private LinkedList<Annotation> getLabelAnnotations(Resolution res, Dimension colorPatchSize) {
        LinkedList<Annotation> labels = new LinkedList<Annotation>();
        // -----------------
        // generate the row headers
        // -----------------
        // The font is chosen so that the labels fit into a patch.

        // the amount of space in-between the color patches
        Dimension buff = new Dimension(res.mm2PixelsX(buffer.width), res.mm2PixelsY(buffer.height));
        // One grid step is a patch plus its buffer; labels and patches both advance by this step
        // so they stay lined up.
        Dimension d = new Dimension(colorPatchSize.width + buff.width,
                                    colorPatchSize.height + buff.height);

        // doing the left hand side first
        String[] row_labels = swatch.getRowHeaders();
        String[] col_labels = swatch.getColumnHeaders();
        // One font is fitted to all row labels so every label fits a single patch; the column
        // labels get their own font below.
        Font font = FontUtil.getFont(colorPatchSize, res, FontUtil.getSystemFont(), row_labels);

        
        Rectangle textRegion;
        // not using [0][0], the left most top cell
        // skip along the left. Start one from top.

        int x, y;

        // Row labels start at step 1 because row 0 holds the column labels. Example: with 30-pixel
        // steps the first row label is at y=30.
        for (int i = 1; i <= row_labels.length; i++) {
            x = 0;
            y = i * d.height;
            textRegion = new Rectangle(new Point(x, y), colorPatchSize);
            labels.add(TextAnnotation.createTextAnnotation(row_labels[i-1], textRegion, font));
        }
        // now for the top labels
        font = FontUtil.getFont(colorPatchSize, res, FontUtil.getSystemFont(), col_labels);

        for (int i = 1; i <= col_labels.length; i++) {
            x = i * d.width;
            y = 0;
            textRegion = new Rectangle(new Point(x, y), colorPatchSize);
            labels.add(TextAnnotation.createTextAnnotation(col_labels[i-1], textRegion, font));
        }
        return labels;
    }

    /**
     * Get the image annotations. This assumes that the upper left corner of
     * the planar image is at top left.
     */
    private LinkedList<Annotation> getImageAnnotations(Resolution res, Dimension colorPatchSize) {
        LinkedList<Annotation> list = new LinkedList<Annotation>();

        // The outer loop goes over the visible rows and the inner over columns, matching the
        // (column, row) keys used when the patches were built.
        int rightInc = swatch.getRowCount() + 1;
        int bottomInc = swatch.getColumnCount() + 1;

        // the amount of space in-between the color patches
        Dimension buff = new Dimension(res.mm2PixelsX(buffer.width), res.mm2PixelsY(buffer.height));
        Dimension change = new Dimension(colorPatchSize.width + buff.width,
                                colorPatchSize.height + buff.height);

        // we assume that all of the color patches are of equal width
        for (int i = 1; i < rightInc; i++) {
            for (int j = 1; j < bottomInc; j++) {
                final PlanarImage op = patches.get(new Point(j-1, i-1));
                // op points to a constant image of 10x10, so I need to scale
                // it back up
                final int x = j * change.width;
                final int y = i * change.height;
                // Each stored 10x10 patch is scaled to the requested patch size in pixels.
                final RenderedOp scaled = JAICreator.createScaleOp(op, colorPatchSize.width,
                                                                       colorPatchSize.height,
                                                                       null,
                                                                       null);
                final ImageAnnotation curr = new ImageAnnotation(scaled, x, y);
                list.add(curr);
            }
        }

        return list;
    }

    public static void main(String[] args) {
        int size = 20;
        String[] labels = new String[size];
        for (int i=0; i<size; i++) {
            labels[i] = new Integer((int)(((i + 1) * (100.0 / size)))).toString();
        }


        ColorSpace cs = OnxColorSpace.getInstance(3000);
        ColorSpaceSwatch sw = new ColorSpaceSwatch(cs, labels.length, labels);

        SwatchImage img = new SwatchImage(sw, new Dimension(100, 100));
        PlanarImage planarImg = img.getImage(new Resolution(300, 72),
                                             PatchSize.SMALL);

        ImageUtil.displayImage(planarImg, "Swatch");
    }
}
