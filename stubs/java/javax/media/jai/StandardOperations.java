// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderableImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EventListener;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.operator.TransposeDescriptor;
import javax.media.jai.operator.TransposeType;

/** The standard operations the project names, done with plain rasters, and their registration. */
final class StandardOperations
{
    private StandardOperations()
    {
    }

    /** A computed image held in one raster. */
    static final class RasterImage extends PlanarImage
    {
        private final Raster raster;

        RasterImage(Raster raster, ColorModel cm)
        {
            this.raster = raster;
            minX = raster.getMinX();
            minY = raster.getMinY();
            width = raster.getWidth();
            height = raster.getHeight();
            tileGridXOffset = minX;
            tileGridYOffset = minY;
            tileWidth = Math.max(1, width);
            tileHeight = Math.max(1, height);
            sampleModel = raster.getSampleModel();
            colorModel = cm != null && cm.isCompatibleSampleModel(sampleModel) ? cm : defaultColorModel(sampleModel);
        }

        public Raster getTile(int tx, int ty)
        {
            return raster;
        }
    }

    interface Op
    {
        RenderedImage create(ParameterBlock pb, RenderingHints hints);
    }

    private static void register(OperationRegistry reg, String name, int numSources, String[] names,
                                 Class[] classes, Object[] defaults, Op op, boolean renderable)
    {
        String[][] res = {{"GlobalName", name}, {"LocalName", name}, {"Vendor", "stand-in"}};
        OperationDescriptorImpl d = new OperationDescriptorImpl(res,
            renderable ? new String[] {"rendered", "renderable"} : new String[] {"rendered"}, numSources,
            names, classes, defaults, null);
        reg.registerDescriptor(d);
        if (op != null)
            reg.registerRIF(name, op::create);
        if (renderable)
            reg.registerCRIF(name, new StandardCRIF(name, op));
    }

    static void registerAll(OperationRegistry reg)
    {
        Object nearest = new InterpolationNearest();
        register(reg, "Scale", 1, new String[] {"xScale", "yScale", "xTrans", "yTrans", "interpolation"},
            new Class[] {Float.class, Float.class, Float.class, Float.class, Interpolation.class},
            new Object[] {1f, 1f, 0f, 0f, nearest}, StandardOperations::scale, true);
        register(reg, "Translate", 1, new String[] {"xTrans", "yTrans", "interpolation"},
            new Class[] {Float.class, Float.class, Interpolation.class},
            new Object[] {0f, 0f, nearest}, StandardOperations::translate, true);
        register(reg, "Rotate", 1, new String[] {"xOrigin", "yOrigin", "angle", "interpolation", "backgroundValues"},
            new Class[] {Float.class, Float.class, Float.class, Interpolation.class, double[].class},
            new Object[] {0f, 0f, 0f, nearest, new double[] {0}}, StandardOperations::rotate, true);
        register(reg, "Transpose", 1, new String[] {"type"}, new Class[] {TransposeType.class},
            new Object[] {ParameterListDescriptor.NO_PARAMETER_DEFAULT}, StandardOperations::transpose, true);
        register(reg, "Crop", 1, new String[] {"x", "y", "width", "height"},
            new Class[] {Float.class, Float.class, Float.class, Float.class},
            new Object[] {null, null, null, null}, StandardOperations::crop, true);
        register(reg, "Format", 1, new String[] {"dataType"}, new Class[] {Integer.class},
            new Object[] {DataBuffer.TYPE_BYTE}, StandardOperations::format, true);
        register(reg, "Invert", 1, new String[0], new Class[0], new Object[0], StandardOperations::invert, true);
        register(reg, "Not", 1, new String[0], new Class[0], new Object[0], StandardOperations::not, true);
        register(reg, "Null", 1, new String[0], new Class[0], new Object[0], StandardOperations::nullOp, true);
        register(reg, "Add", 2, new String[0], new Class[0], new Object[0], StandardOperations::add, true);
        register(reg, "GradientMagnitude", 1, new String[] {"mask1", "mask2"},
            new Class[] {KernelJAI.class, KernelJAI.class},
            new Object[] {KernelJAI.GRADIENT_MASK_SOBEL_HORIZONTAL, KernelJAI.GRADIENT_MASK_SOBEL_VERTICAL},
            StandardOperations::gradientMagnitude, false);
        register(reg, "Border", 1, new String[] {"leftPad", "rightPad", "topPad", "bottomPad", "type"},
            new Class[] {Integer.class, Integer.class, Integer.class, Integer.class, BorderExtender.class},
            new Object[] {0, 0, 0, 0, BorderExtender.createInstance(BorderExtender.BORDER_ZERO)},
            StandardOperations::border, false);
        register(reg, "AWTImage", 0, new String[] {"awtImage"}, new Class[] {Image.class},
            new Object[] {null}, StandardOperations::awtImage, false);
        register(reg, "Constant", 0, new String[] {"width", "height", "bandValues"},
            new Class[] {Float.class, Float.class, Number[].class},
            new Object[] {null, null, null}, StandardOperations::constant, false);
        register(reg, "Threshold", 1, new String[] {"low", "high", "constants"},
            new Class[] {double[].class, double[].class, double[].class},
            new Object[] {null, null, null}, StandardOperations::threshold, false);
        register(reg, "BandMerge", -1, new String[0], new Class[0], new Object[0], StandardOperations::bandMerge, false);
        register(reg, "BandSelect", 1, new String[] {"bandIndices"}, new Class[] {int[].class},
            new Object[] {null}, StandardOperations::bandSelect, false);
        register(reg, "Histogram", 1, new String[] {"roi", "xPeriod", "yPeriod", "numBins", "lowValue", "highValue"},
            new Class[] {Object.class, Integer.class, Integer.class, int[].class, double[].class, double[].class},
            new Object[] {null, 1, 1, new int[] {256}, new double[] {0}, new double[] {256}},
            StandardOperations::histogram, false);
        register(reg, "Piecewise", 1, new String[] {"breakPoints"}, new Class[] {float[][][].class},
            new Object[] {null}, StandardOperations::piecewise, false);
        register(reg, "Lookup", 1, new String[] {"table"}, new Class[] {LookupTableJAI.class},
            new Object[] {null}, StandardOperations::lookup, false);
        register(reg, "FileLoad", 0, new String[] {"filename", "param", "checkFileLocking"},
            new Class[] {String.class, Object.class, Boolean.class},
            new Object[] {null, null, Boolean.TRUE}, StandardOperations::fileLoad, false);
        register(reg, "Stream", 0, new String[] {"stream", "param"},
            new Class[] {com.sun.media.jai.codec.SeekableStream.class, Object.class},
            new Object[] {null, null}, StandardOperations::stream, false);
        register(reg, "ImageRead", 0, new String[] {"Input", "ImageChoice", "ReadMetadata", "ReadThumbnails",
                "VerifyInput", "Listeners", "Locale", "ReadParam", "Reader"},
            new Class[] {Object.class, Integer.class, Boolean.class, Boolean.class, Boolean.class,
                EventListener[].class, java.util.Locale.class, ImageReadParam.class, ImageReader.class},
            new Object[] {null, 0, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, null, null, null, null},
            StandardOperations::imageRead, false);
        register(reg, "ImageWrite", 1, new String[] {"Output", "Format", "UseProperties", "Transcode",
                "VerifyOutput", "AllowPixelReplacement", "TileSize", "StreamMetadata", "ImageMetadata",
                "Thumbnails", "Listeners", "Locale", "WriteParam", "Writer"},
            new Class[] {Object.class, String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class,
                java.awt.Dimension.class, IIOMetadata.class, IIOMetadata.class, BufferedImage[].class,
                EventListener[].class, java.util.Locale.class, ImageWriteParam.class, ImageWriter.class},
            new Object[] {null, null, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, null, null, null,
                null, null, null, null, null},
            StandardOperations::imageWrite, false);
        // Renderable: a rendered source made resolution free; rendered only through its CRIF.
        register(reg, "Renderable", 1, new String[] {"downSampler", "maxLowResDim", "minX", "minY", "height"},
            new Class[] {RenderedOp.class, Integer.class, Float.class, Float.class, Float.class},
            new Object[] {null, 64, 0f, 0f, 1f}, null, true);
    }

    /** Operations whose work happens at once in JAI.create. */
    static boolean isImmediate(String opName)
    {
        return opName.equalsIgnoreCase("ImageWrite");
    }

    // ---- helpers ----

    static PlanarImage src(ParameterBlock pb, int i)
    {
        return PlanarImage.wrapRenderedImage((RenderedImage) pb.getSource(i));
    }

    static float f(ParameterBlock pb, int i)
    {
        return ((Number) pb.getObjectParameter(i)).floatValue();
    }

    static Object p(ParameterBlock pb, int i)
    {
        return i < pb.getNumParameters() ? pb.getObjectParameter(i) : null;
    }

    static WritableRaster newRaster(SampleModel sm, Rectangle r)
    {
        return Raster.createWritableRaster(sm.createCompatibleSampleModel(Math.max(1, r.width), Math.max(1, r.height)),
                                           new Point(r.x, r.y));
    }

    static ImageLayout layout(RenderingHints hints)
    {
        return hints == null ? null : (ImageLayout) hints.get(JAI.KEY_IMAGE_LAYOUT);
    }

    /** Maps every destination pixel centre back through the transform and samples the source. */
    static RenderedImage affine(PlanarImage s, AffineTransform at, Object interp, double[] background)
    {
        Rectangle2D b2 = at.createTransformedShape(new Rectangle2D.Double(s.getMinX(), s.getMinY(),
            s.getWidth(), s.getHeight())).getBounds2D();
        Rectangle db = new Rectangle((int) Math.round(b2.getMinX()), (int) Math.round(b2.getMinY()), 0, 0);
        db.width = (int) Math.round(b2.getMaxX()) - db.x;
        db.height = (int) Math.round(b2.getMaxY()) - db.y;
        WritableRaster dest = newRaster(s.getSampleModel(), db);
        Raster data = s.getData();
        Rectangle sb = s.getBounds();
        int nb = data.getNumBands();
        double[] bg = new double[nb];
        if (background != null)
            for (int i = 0; i < nb; i++)
                bg[i] = background[Math.min(i, background.length - 1)];
        // Any interpolation other than nearest neighbour, bicubic included, is done bilinearly
        // from the four neighbouring pixels here, whereas JAI samples with the given Interpolation
        // object's own kernel.
        boolean nearestOnly = !(interp instanceof Interpolation)
            || ((Interpolation) interp).toHint() == RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
        AffineTransform inv;
        try
        {
            inv = at.createInverse();
        }
        catch (java.awt.geom.NoninvertibleTransformException e)
        {
            throw new IllegalArgumentException(e);
        }
        double[] px = new double[nb], q = new double[nb];
        Point2D.Double pt = new Point2D.Double();
        for (int y = db.y; y < db.y + db.height; y++)
            for (int x = db.x; x < db.x + db.width; x++)
            {
                pt.setLocation(x + 0.5, y + 0.5);
                inv.transform(pt, pt);
                double fx = pt.x - 0.5, fy = pt.y - 0.5;
                if (nearestOnly)
                {
                    int sx = (int) Math.floor(pt.x), sy = (int) Math.floor(pt.y);
                    if (sb.contains(sx, sy))
                        data.getPixel(sx, sy, px);
                    else
                        System.arraycopy(bg, 0, px, 0, nb);
                }
                else
                {
                    int x0 = (int) Math.floor(fx), y0 = (int) Math.floor(fy);
                    double ax = fx - x0, ay = fy - y0;
                    java.util.Arrays.fill(px, 0);
                    for (int j = 0; j < 4; j++)
                    {
                        int sx = Math.max(sb.x, Math.min(sb.x + sb.width - 1, x0 + (j & 1)));
                        int sy = Math.max(sb.y, Math.min(sb.y + sb.height - 1, y0 + (j >> 1)));
                        double w = ((j & 1) == 1 ? ax : 1 - ax) * ((j >> 1) == 1 ? ay : 1 - ay);
                        data.getPixel(sx, sy, q);
                        for (int i = 0; i < nb; i++)
                            px[i] += w * q[i];
                    }
                    if (!sb.contains((int) Math.floor(pt.x), (int) Math.floor(pt.y)))
                        System.arraycopy(bg, 0, px, 0, nb);
                    for (int i = 0; i < nb; i++)
                        px[i] = Math.round(px[i]);
                }
                dest.setPixel(x, y, px);
            }
        return new RasterImage(dest, s.getColorModel());
    }

    // ---- geometric operations ----

    static RenderedImage scale(ParameterBlock pb, RenderingHints h)
    {
        AffineTransform at = new AffineTransform(f(pb, 0), 0, 0, f(pb, 1), f(pb, 2), f(pb, 3));
        return affine(src(pb, 0), at, p(pb, 4), null);
    }

    static RenderedImage translate(ParameterBlock pb, RenderingHints h)
    {
        float tx = f(pb, 0), ty = f(pb, 1);
        PlanarImage s = src(pb, 0);
        if (tx == (int) tx && ty == (int) ty)
            return new RasterImage(s.getData().createTranslatedChild(s.getMinX() + (int) tx, s.getMinY() + (int) ty),
                                   s.getColorModel());
        return affine(s, AffineTransform.getTranslateInstance(tx, ty), p(pb, 2), null);
    }

    static RenderedImage rotate(ParameterBlock pb, RenderingHints h)
    {
        AffineTransform at = AffineTransform.getRotateInstance(f(pb, 2), f(pb, 0), f(pb, 1));
        return affine(src(pb, 0), at, p(pb, 3), (double[]) p(pb, 4));
    }

    /** The transform of a transpose in a frame whose origin stays at the bounds' corner. */
    static AffineTransform transposeTransform(TransposeType t, double x, double y, double w, double hgt)
    {
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        switch (t.getValue())
        {
            case 0: at.concatenate(new AffineTransform(1, 0, 0, -1, 0, hgt)); break;
            case 1: at.concatenate(new AffineTransform(-1, 0, 0, 1, w, 0)); break;
            case 2: at.concatenate(new AffineTransform(0, 1, 1, 0, 0, 0)); break;
            case 3: at.concatenate(new AffineTransform(0, -1, -1, 0, hgt, w)); break;
            case 4: at.concatenate(new AffineTransform(0, 1, -1, 0, hgt, 0)); break;
            case 5: at.concatenate(new AffineTransform(-1, 0, 0, -1, w, hgt)); break;
            default: at.concatenate(new AffineTransform(0, -1, 1, 0, 0, w)); break;
        }
        at.translate(-x, -y);
        return at;
    }

    static RenderedImage transpose(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        AffineTransform at = transposeTransform((TransposeType) p(pb, 0), s.getMinX(), s.getMinY(),
                                                s.getWidth(), s.getHeight());
        return affine(s, at, null, null);
    }

    static RenderedImage crop(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        Rectangle r = new Rectangle2D.Float(f(pb, 0), f(pb, 1), f(pb, 2), f(pb, 3)).getBounds();
        if (!s.getBounds().contains(r))
            throw new IllegalArgumentException("Crop: the rectangle is not inside the source bounds");
        return new RasterImage(s.getData(r), s.getColorModel());
    }

    static RenderedImage border(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        int l = (Integer) p(pb, 0), r = (Integer) p(pb, 1), t = (Integer) p(pb, 2), b = (Integer) p(pb, 3);
        BorderExtender ext = (BorderExtender) p(pb, 4);
        Rectangle db = new Rectangle(s.getMinX() - l, s.getMinY() - t, s.getWidth() + l + r, s.getHeight() + t + b);
        WritableRaster dest = newRaster(s.getSampleModel(), db);
        s.copyData(dest);
        (ext != null ? ext : BorderExtender.createInstance(BorderExtender.BORDER_ZERO)).extend(dest, s);
        return new RasterImage(dest, s.getColorModel());
    }

    // ---- pixel operations ----

    interface SampleFunction
    {
        double apply(int band, double v);
    }

    static RenderedImage map(PlanarImage s, SampleModel sm, ColorModel cm, SampleFunction fn)
    {
        Raster in = s.getData();
        WritableRaster dest = newRaster(sm, s.getBounds());
        int nb = in.getNumBands();
        double[] px = new double[nb];
        for (int y = s.getMinY(); y < s.getMaxY(); y++)
            for (int x = s.getMinX(); x < s.getMaxX(); x++)
            {
                in.getPixel(x, y, px);
                for (int b = 0; b < nb; b++)
                    px[b] = clamp(sm, b, fn.apply(b, px[b]));
                dest.setPixel(x, y, px);
            }
        return new RasterImage(dest, cm);
    }

    static double maxValue(SampleModel sm, int band)
    {
        switch (sm.getDataType())
        {
            case DataBuffer.TYPE_BYTE:
            case DataBuffer.TYPE_USHORT:
            case DataBuffer.TYPE_INT:
                return Math.pow(2, sm.getSampleSize(band)) - 1;
            case DataBuffer.TYPE_SHORT:
                return Short.MAX_VALUE;
            default:
                return Double.MAX_VALUE;
        }
    }

    static double minValue(SampleModel sm)
    {
        switch (sm.getDataType())
        {
            case DataBuffer.TYPE_SHORT:
                return Short.MIN_VALUE;
            case DataBuffer.TYPE_FLOAT:
            case DataBuffer.TYPE_DOUBLE:
                return -Double.MAX_VALUE;
            default:
                return 0;
        }
    }

    static double clamp(SampleModel sm, int band, double v)
    {
        int t = sm.getDataType();
        if (t != DataBuffer.TYPE_FLOAT && t != DataBuffer.TYPE_DOUBLE)
            v = Math.round(v);
        return Math.max(minValue(sm), Math.min(maxValue(sm, band), v));
    }

    static boolean unsigned(SampleModel sm)
    {
        int t = sm.getDataType();
        return t == DataBuffer.TYPE_BYTE || t == DataBuffer.TYPE_USHORT;
    }

    static RenderedImage invert(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        SampleModel sm = s.getSampleModel();
        return map(s, sm, s.getColorModel(), (b, v) -> unsigned(sm) ? maxValue(sm, b) - v : -v);
    }

    static RenderedImage not(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        SampleModel sm = s.getSampleModel();
        return map(s, sm, s.getColorModel(), (b, v) -> (~(long) v) & (long) maxValue(sm, b));
    }

    /**
     * Per band, the square root of the sum of the squares of the two masks' responses; pixels
     * outside the source repeat the nearest edge pixel, so the image keeps its bounds.
     */
    static RenderedImage gradientMagnitude(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        KernelJAI[] masks = {(KernelJAI) pb.getObjectParameter(0), (KernelJAI) pb.getObjectParameter(1)};
        SampleModel sm = s.getSampleModel();
        Raster in = s.getData();
        WritableRaster dest = newRaster(sm, s.getBounds());
        int nb = in.getNumBands();
        double[] px = new double[nb];
        for (int y = s.getMinY(); y < s.getMaxY(); y++)
            for (int x = s.getMinX(); x < s.getMaxX(); x++)
            {
                for (int b = 0; b < nb; b++)
                {
                    double sum = 0;
                    for (KernelJAI k : masks)
                    {
                        double g = 0;
                        for (int j = 0; j < k.getHeight(); j++)
                            for (int i = 0; i < k.getWidth(); i++)
                            {
                                // Positions outside the source repeat the nearest edge pixel, so
                                // the destination keeps the source bounds; JAI's GradientMagnitude
                                // without a border-extender hint instead shrinks the destination
                                // by the kernel's padding.
                                int sx = Math.min(Math.max(x + i - k.getXOrigin(), s.getMinX()), s.getMaxX() - 1);
                                int sy = Math.min(Math.max(y + j - k.getYOrigin(), s.getMinY()), s.getMaxY() - 1);
                                g += k.getElement(i, j) * in.getSampleDouble(sx, sy, b);
                            }
                        sum += g * g;
                    }
                    px[b] = clamp(sm, b, Math.sqrt(sum));
                }
                dest.setPixel(x, y, px);
            }
        return new RasterImage(dest, s.getColorModel());
    }

    static RenderedImage nullOp(ParameterBlock pb, RenderingHints h)
    {
        return src(pb, 0);
    }

    static RenderedImage add(ParameterBlock pb, RenderingHints h)
    {
        // The destination takes the first source's bounds and sample model, whereas JAI's Add
        // covers only the intersection of both sources' bounds.
        PlanarImage s0 = src(pb, 0);
        Raster other = src(pb, 1).getData(s0.getBounds());
        return map(s0, s0.getSampleModel(), s0.getColorModel(), new SampleFunction()
        {
            int i = 0;

            public double apply(int band, double v)
            {
                int n = i++ / s0.getNumBands();
                int x = s0.getMinX() + n % s0.getWidth(), y = s0.getMinY() + n / s0.getWidth();
                return v + other.getSampleDouble(x, y, band);
            }
        });
    }

    static RenderedImage format(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        int type = ((Number) p(pb, 0)).intValue();
        ImageLayout l = layout(h);
        SampleModel sm = l != null && l.isValid(ImageLayout.SAMPLE_MODEL_MASK) ? l.getSampleModel(null)
            : s.getSampleModel().getDataType() == type ? s.getSampleModel()
            : new PixelInterleavedSampleModel(type, s.getWidth(), s.getHeight(), s.getNumBands(),
                                              s.getWidth() * s.getNumBands(), bandOffsets(s.getNumBands()));
        ColorModel cm = l != null && l.isValid(ImageLayout.COLOR_MODEL_MASK) ? l.getColorModel(null) : s.getColorModel();
        if (cm instanceof ComponentColorModel && cm.getTransferType() != sm.getDataType())
            cm = new ComponentColorModel(cm.getColorSpace(), cm.hasAlpha(), cm.isAlphaPremultiplied(),
                                         cm.getTransparency(), sm.getDataType());
        return map(s, sm, cm, (b, v) -> v);
    }

    static int[] bandOffsets(int n)
    {
        int[] o = new int[n];
        for (int i = 0; i < n; i++)
            o[i] = i;
        return o;
    }

    static RenderedImage piecewise(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        float[][][] bp = (float[][][]) p(pb, 0);
        return map(s, s.getSampleModel(), s.getColorModel(), (b, v) ->
        {
            float[] in = bp[Math.min(b, bp.length - 1)][0], out = bp[Math.min(b, bp.length - 1)][1];
            if (v <= in[0])
                return out[0];
            for (int i = 1; i < in.length; i++)
                if (v <= in[i])
                    return out[i - 1] + (v - in[i - 1]) * (out[i] - out[i - 1]) / (in[i] - in[i - 1]);
            return out[out.length - 1];
        });
    }

    static RenderedImage lookup(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        LookupTableJAI t = (LookupTableJAI) p(pb, 0);
        // The destination keeps the source's sample model, data type and band count, and results
        // are clamped to them; JAI's Lookup takes the destination data type from the table and can
        // give a single-band source as many bands as the table has.
        return map(s, s.getSampleModel(), s.getColorModel(), (b, v) -> t.lookup(b, (int) v));
    }

    /**
     * Per band, the samples from low to high (both included) become the band's constant; a short
     * array gives its first value to the other bands.
     */
    static RenderedImage threshold(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        double[] low = (double[]) p(pb, 0), high = (double[]) p(pb, 1), constants = (double[]) p(pb, 2);
        return map(s, s.getSampleModel(), s.getColorModel(), (b, v) ->
            v >= low[b < low.length ? b : 0] && v <= high[b < high.length ? b : 0]
                ? constants[b < constants.length ? b : 0] : v);
    }

    static RenderedImage bandSelect(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        int[] bands = (int[]) p(pb, 0);
        Raster in = s.getData();
        SampleModel sm = new PixelInterleavedSampleModel(s.getSampleModel().getDataType(), s.getWidth(), s.getHeight(),
                                                         bands.length, s.getWidth() * bands.length, bandOffsets(bands.length));
        WritableRaster dest = newRaster(sm, s.getBounds());
        for (int i = 0; i < bands.length; i++)
            dest.setSamples(s.getMinX(), s.getMinY(), s.getWidth(), s.getHeight(), i,
                in.getSamples(s.getMinX(), s.getMinY(), s.getWidth(), s.getHeight(), bands[i], (double[]) null));
        return new RasterImage(dest, null);
    }

    static RenderedImage bandMerge(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s0 = src(pb, 0);
        int total = 0;
        for (int i = 0; i < pb.getNumSources(); i++)
            total += src(pb, i).getNumBands();
        SampleModel sm = new PixelInterleavedSampleModel(s0.getSampleModel().getDataType(), s0.getWidth(),
                                                         s0.getHeight(), total, s0.getWidth() * total, bandOffsets(total));
        WritableRaster dest = newRaster(sm, s0.getBounds());
        int k = 0;
        for (int i = 0; i < pb.getNumSources(); i++)
        {
            PlanarImage s = src(pb, i);
            Raster in = s.getData(s0.getBounds());
            for (int b = 0; b < s.getNumBands(); b++)
                dest.setSamples(s0.getMinX(), s0.getMinY(), s0.getWidth(), s0.getHeight(), k++,
                    in.getSamples(s0.getMinX(), s0.getMinY(), s0.getWidth(), s0.getHeight(), b, (double[]) null));
        }
        ImageLayout l = layout(h);
        return new RasterImage(dest, l != null ? l.getColorModel(null) : null);
    }

    static RenderedImage histogram(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        // The roi parameter (index 0) is never read, so every sampled pixel is counted; JAI's
        // Histogram counts only the pixels inside the given ROI.
        int xp = p(pb, 1) == null ? 1 : (Integer) p(pb, 1), yp = p(pb, 2) == null ? 1 : (Integer) p(pb, 2);
        int nb = s.getNumBands();
        int[] bins = expand((int[]) p(pb, 3), nb);
        double[] lo = expand((double[]) p(pb, 4), nb), hi = expand((double[]) p(pb, 5), nb);
        Histogram hist = new Histogram(bins, lo, hi);
        Raster in = s.getData();
        for (int y = s.getMinY(); y < s.getMaxY(); y += yp)
            for (int x = s.getMinX(); x < s.getMaxX(); x += xp)
                for (int b = 0; b < nb; b++)
                    hist.count(b, in.getSampleDouble(x, y, b));
        RasterImage r = new RasterImage(in, s.getColorModel());
        r.setProperty("histogram", hist);
        return r;
    }

    static int[] expand(int[] a, int n)
    {
        int[] r = new int[n];
        for (int i = 0; i < n; i++)
            r[i] = a[Math.min(i, a.length - 1)];
        return r;
    }

    static double[] expand(double[] a, int n)
    {
        double[] r = new double[n];
        for (int i = 0; i < n; i++)
            r[i] = a[Math.min(i, a.length - 1)];
        return r;
    }

    // ---- sources ----

    static RenderedImage awtImage(ParameterBlock pb, RenderingHints h)
    {
        Image img = (Image) p(pb, 0);
        if (img instanceof BufferedImage)
            return (BufferedImage) img;
        new javax.swing.ImageIcon(img);   // waits until the image is loaded
        BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = bi.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return bi;
    }

    static RenderedImage constant(ParameterBlock pb, RenderingHints h)
    {
        int w = Math.round(f(pb, 0)), hgt = Math.round(f(pb, 1));
        Number[] vals = (Number[]) p(pb, 2);
        int type = vals[0] instanceof Byte ? DataBuffer.TYPE_BYTE : vals[0] instanceof Short ? DataBuffer.TYPE_SHORT
            : vals[0] instanceof Integer ? DataBuffer.TYPE_INT : vals[0] instanceof Float ? DataBuffer.TYPE_FLOAT
            : DataBuffer.TYPE_DOUBLE;
        SampleModel sm = new PixelInterleavedSampleModel(type, w, hgt, vals.length, w * vals.length, bandOffsets(vals.length));
        ImageLayout l = layout(h);
        if (l != null && l.isValid(ImageLayout.SAMPLE_MODEL_MASK))
            sm = l.getSampleModel(null);
        WritableRaster dest = newRaster(sm, new Rectangle(0, 0, w, hgt));
        for (int b = 0; b < sm.getNumBands(); b++)
        {
            double v = vals[Math.min(b, vals.length - 1)].doubleValue();
            if (sm.getDataType() == DataBuffer.TYPE_BYTE)
                v = ((int) v) & 0xff;
            double[] row = new double[w * hgt];
            java.util.Arrays.fill(row, v);
            dest.setSamples(0, 0, w, hgt, b, row);
        }
        return new RasterImage(dest, l != null ? l.getColorModel(null) : null);
    }

    static RenderedImage fileLoad(ParameterBlock pb, RenderingHints h)
    {
        try (com.sun.media.jai.codec.FileSeekableStream in = new com.sun.media.jai.codec.FileSeekableStream((String) p(pb, 0)))
        {
            return decode(in, p(pb, 1), "FileLoad: " + p(pb, 0));
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("FileLoad: " + e.getMessage(), e);
        }
    }

    static RenderedImage stream(ParameterBlock pb, RenderingHints h)
    {
        try
        {
            return decode((com.sun.media.jai.codec.SeekableStream) p(pb, 0), p(pb, 1), "Stream");
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Stream: " + e.getMessage(), e);
        }
    }

    /** Reads with ImageIO, else with a registered codec that knows the header; fully decoded. */
    static RenderedImage decode(com.sun.media.jai.codec.SeekableStream in, Object param, String what) throws IOException
    {
        long start = in.getFilePointer();
        BufferedImage bi = ImageIO.read(new javax.imageio.stream.MemoryCacheImageInputStream(in));
        if (bi != null)
            return bi;
        in.seek(start);
        com.sun.media.jai.codec.ImageDecoder dec = com.sun.media.jai.codec.ImageCodec.createImageDecoderFor(in,
            param instanceof com.sun.media.jai.codec.ImageDecodeParam ? (com.sun.media.jai.codec.ImageDecodeParam) param : null);
        if (dec == null)
            throw new IllegalArgumentException(what + ": no reader for this format");
        RenderedImage r = dec.decodeAsRenderedImage();
        return new RasterImage(r.getData(), r.getColorModel());
    }

    static RenderedImage imageRead(ParameterBlock pb, RenderingHints h)
    {
        Object input = p(pb, 0);
        int choice = p(pb, 1) == null ? 0 : ((Number) p(pb, 1)).intValue();
        try
        {
            ImageInputStream iis = input instanceof ImageInputStream ? (ImageInputStream) input
                : ImageIO.createImageInputStream(input instanceof String ? new File((String) input) : input);
            if (iis == null)
                throw new IllegalArgumentException("ImageRead: cannot read " + input);
            ImageReader reader = (ImageReader) p(pb, 8);
            if (reader == null)
            {
                Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
                if (!it.hasNext())
                    throw new IllegalArgumentException("ImageRead: no reader for " + input);
                reader = it.next();
            }
            reader.setInput(iis);
            EventListener[] ls = (EventListener[]) p(pb, 5);
            if (ls != null)
                for (EventListener l : ls)
                    if (l instanceof IIOReadProgressListener)
                        reader.addIIOReadProgressListener((IIOReadProgressListener) l);
            ImageReadParam param = (ImageReadParam) p(pb, 7);
            BufferedImage bi = reader.read(choice, param != null ? param : reader.getDefaultReadParam());
            RasterImage r = new RasterImage(bi.getRaster(), bi.getColorModel());
            // ReadThumbnails, VerifyInput and Locale are never read, and only the image metadata
            // is stored; JAI's ImageRead also offers the stream metadata and the thumbnails as
            // image properties.
            IIOMetadata md = Boolean.FALSE.equals(p(pb, 2)) ? null : reader.getImageMetadata(choice);
            if (md != null)
                r.setProperty("JAI.ImageMetadata", md);
            r.setProperty("JAI.ImageReader", reader);
            return r;
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("ImageRead: " + e.getMessage(), e);
        }
    }

    static RenderedImage imageWrite(ParameterBlock pb, RenderingHints h)
    {
        PlanarImage s = src(pb, 0);
        Object output = p(pb, 0);
        try
        {
            ImageWriter writer = (ImageWriter) p(pb, 13);
            if (writer == null)
            {
                Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName((String) p(pb, 1));
                if (!it.hasNext())
                    throw new IllegalArgumentException("ImageWrite: no writer for format " + p(pb, 1));
                writer = it.next();
            }
            // UseProperties, Transcode, VerifyOutput, AllowPixelReplacement, TileSize and
            // Thumbnails are never read; only the given metadata, write parameters and listeners
            // reach the ImageIO writer.
            ImageOutputStream ios = output instanceof ImageOutputStream ? (ImageOutputStream) output
                : ImageIO.createImageOutputStream(output instanceof String ? new File((String) output) : output);
            EventListener[] ls = (EventListener[]) p(pb, 10);
            if (ls != null)
                for (EventListener l : ls)
                    if (l instanceof IIOWriteProgressListener)
                        writer.addIIOWriteProgressListener((IIOWriteProgressListener) l);
            writer.setOutput(ios);
            writer.write((IIOMetadata) p(pb, 7),
                         new javax.imageio.IIOImage(s, null, (IIOMetadata) p(pb, 8)), (ImageWriteParam) p(pb, 12));
            if (ios != output)
                ios.close();
            return s;
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("ImageWrite: " + e.getMessage(), e);
        }
    }

    // ---- renderable mode ----

    /** Renderable mode of a standard operation: geometry maps the render context, pixels reuse the rendered op. */
    static final class StandardCRIF extends CRIFImpl
    {
        private final Op op;

        StandardCRIF(String name, Op op)
        {
            super(name);
            this.op = op;
        }

        private static float pf(ParameterBlock pb, int i)
        {
            return ((Number) pb.getObjectParameter(i)).floatValue();
        }

        /** The operation's own transform in renderable space, or null for non-geometric ones. */
        private AffineTransform opTransform(ParameterBlock pb)
        {
            switch (operationName)
            {
                case "Scale":
                    return new AffineTransform(pf(pb, 0), 0, 0, pf(pb, 1), pf(pb, 2), pf(pb, 3));
                case "Translate":
                    return AffineTransform.getTranslateInstance(pf(pb, 0), pf(pb, 1));
                case "Rotate":
                    return AffineTransform.getRotateInstance(pf(pb, 2), pf(pb, 0), pf(pb, 1));
                case "Transpose":
                    RenderableImage s = (RenderableImage) pb.getSource(0);
                    return transposeTransform((TransposeType) pb.getObjectParameter(0), s.getMinX(), s.getMinY(),
                                              s.getWidth(), s.getHeight());
                default:
                    return null;
            }
        }

        public RenderContext mapRenderContext(int i, RenderContext rc, ParameterBlock pb, RenderableImage image)
        {
            AffineTransform t = opTransform(pb);
            if (t == null)
                return rc;
            AffineTransform at = new AffineTransform(rc.getTransform());
            at.concatenate(t);
            RenderContext c = (RenderContext) rc.clone();
            c.setTransform(at);
            return c;
        }

        public RenderedImage create(RenderContext rc, ParameterBlock pb)
        {
            if (operationName.equals("Renderable"))
            {
                PlanarImage s = src(pb, 0);
                // The downSampler and maxLowResDim parameters are never read: each rendering
                // resamples the full source bilinearly, whereas JAI's Renderable builds a pyramid
                // of lower-resolution copies and renders from the level closest to the requested
                // size.
                float minX = pf(pb, 2), minY = pf(pb, 3), h = pf(pb, 4);
                AffineTransform at = new AffineTransform(rc.getTransform());
                at.translate(minX, minY);
                at.scale(h / s.getHeight(), h / s.getHeight());
                at.translate(-s.getMinX(), -s.getMinY());
                return affine(s, at, Interpolation.getInstance(Interpolation.INTERP_BILINEAR), null);
            }
            if (opTransform(pb) != null)
                return (RenderedImage) pb.getSource(0);
            if (operationName.equals("Crop"))
            {
                PlanarImage s = src(pb, 0);
                Rectangle r = rc.getTransform().createTransformedShape(
                    new Rectangle2D.Float(pf(pb, 0), pf(pb, 1), pf(pb, 2), pf(pb, 3))).getBounds().intersection(s.getBounds());
                return new RasterImage(s.getData(r), s.getColorModel());
            }
            return op.create(pb, rc.getRenderingHints());
        }

        public RenderedImage create(ParameterBlock pb, RenderingHints hints)
        {
            return op.create(pb, hints);
        }

        public Rectangle2D getBounds2D(ParameterBlock pb)
        {
            if (operationName.equals("Renderable"))
            {
                RenderedImage s = (RenderedImage) pb.getSource(0);
                float h = pf(pb, 4);
                return new Rectangle2D.Float(pf(pb, 2), pf(pb, 3), h * s.getWidth() / s.getHeight(), h);
            }
            if (operationName.equals("Crop"))
                return new Rectangle2D.Float(pf(pb, 0), pf(pb, 1), pf(pb, 2), pf(pb, 3));
            Rectangle2D b = super.getBounds2D(pb);
            AffineTransform t = opTransform(pb);
            return t == null ? b : t.createTransformedShape(b).getBounds2D();
        }
    }
}
