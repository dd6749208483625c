package onyx.framework.utils;

import com.sun.media.imageioimpl.common.PackedBandedColorModel;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.util.ArrayList;

import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.ImageLayout;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;
import javax.media.jai.RenderedOp;

import onyx.framework.color.IColorCorrection;
import onyx.framework.color.IColorReplacer;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.TIFFIIOMetadataAdapter;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.media.jai.operator.ConvertToMonitorDescriptor;
import onyx.framework.media.jai.operator.NotThisColorDescriptor;
import onyx.framework.ui.OnyxApp;

/**
 * Utility class to wrap the creation of common JAI Operations.
 */

public class JAICreator
{
   /**
    *  Register JAI Descriptors for the java extended operator code.
    *
    */
   static
   {
      // These descriptors must be registered before any ParameterBlockJAI below names their
      // operations, since JAI rejects a block for an operation it does not know. Doing it in the
      // static initializer makes it happen on first use of this class.
      AnnotatorDescriptor.initialize();
      NotThisColorDescriptor.initialize();
      ConvertToMonitorDescriptor.initialize();

   }

   /**
    * Creates a scale operation defining an affine transform
    *
    *  @param pimg    -   source image
    *  @param xscale  -   X scale factor
    *  @param yscale  -   Y scale factor
    *  @param inter   -   Interpolation
    *  @param ch      -   Rendering Hints
    *
    *  @return RenderableOp - new image being rendered
    */
   public static RenderableOp createScaleOp(RenderableOp pimg, float xscale,
                                            float yscale, Interpolation inter,
                                            RenderingHints ch)
   {
      // Each method falls back to the "NO_CACHE" hint when no hints are given, so JAI.create never
      // receives null hints from here.
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      // The renderable variant defaults to bicubic interpolation, while the rendered variants
      // below default to nearest neighbour.
      if (inter == null)
         inter = Interpolation.getInstance(Interpolation.INTERP_BICUBIC_2);

      ParameterBlockJAI pbj = new ParameterBlockJAI("Scale");
      pbj.setSource(pimg, 0);
      pbj.setParameter("xScale", xscale);
      pbj.setParameter("yScale", yscale);
      // The translation is zero, so the affine transform only scales about the origin.
      pbj.setParameter("xTrans", 0.0f);
      pbj.setParameter("yTrans", 0.0f);
      pbj.setParameter("interpolation", inter);

      return JAI.createRenderable("Scale", pbj, ch);

   }


   /**
    * Creates a scale operation defining an affine transform
    *
    *  @param img     -   source image
    *  @param xscale  -   X scale factor
    *  @param yscale  -   Y scale factor
    *  @param inter   -   Interpolation
    *  @param ch      -   Rendering Hints
    *
    *  @return RenderedOp - new image being rendered
    */
   public static RenderedOp createScaleOp(RenderedImage img, float xscale,
                                          float yscale, Interpolation inter,
                                          RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      if (inter == null)
         inter = Interpolation.getInstance(Interpolation.INTERP_NEAREST);

      ParameterBlockJAI pbj = new ParameterBlockJAI("Scale");
      pbj.setSource(img, 0);
      pbj.setParameter("xScale", xscale);
      pbj.setParameter("yScale", yscale);
      pbj.setParameter("xTrans", 0.0f);
      pbj.setParameter("yTrans", 0.0f);
      pbj.setParameter("interpolation", inter);

      return JAI.create("Scale", pbj, ch);

   }

   /**
    * Creates a scale operation defining an affine transform
    *
    *  @param img     -   source image
    *  @param width   -   width in pixels of scaled image
    *  @param height  -   height in pixels of scaled image
    *  @param inter   -   Interpolation
    *  @param ch      -   Rendering Hints
    *
    *  @return RenderedOp - new image being rendered
    */
   public static RenderedOp createScaleOp(RenderedImage img, int width,
                                          int height, Interpolation inter,
                                          RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      if (inter == null)
         inter = Interpolation.getInstance(Interpolation.INTERP_NEAREST);

      // The scale factor is the target size over the source size. For example, a 500 pixel wide
      // source with width 250 gives xScale 0.5. The result can be off by a pixel after JAI rounds
      // the destination bounds.
      float xs = (float) width / (float) img.getWidth();
      float ys = (float) height / (float) img.getHeight();


      ParameterBlockJAI pbj = new ParameterBlockJAI("Scale");
      pbj.setSource(img, 0);
      pbj.setParameter("xScale", xs);
      pbj.setParameter("yScale", ys);
      pbj.setParameter("xTrans", 0.0f);
      pbj.setParameter("yTrans", 0.0f);
      pbj.setParameter("interpolation", inter);

      return JAI.create("Scale", pbj, ch);

   }


   /**
    * Creates a scale operation defining an affine transform
    *
    *  @param img     -  source image
    *  @param SrcRes  -  Resolution of source image
    *  @param DstRes  -  Resolution of destination image
    *  @param inter   -  Interpolation
    *  @param ch      -  Rendering Hints
    *
    *  @return RenderedOp - new image being rendered
    */
   public static RenderedOp createScaleOp(RenderedImage img,
                                          Resolution SrcRes, Resolution DstRes,
                                          Interpolation inter, RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      if (inter == null)
         inter = Interpolation.getInstance(Interpolation.INTERP_NEAREST);

      // Scaling by destination resolution over source resolution keeps the physical size. For
      // example, 300 dpi to 150 dpi gives 0.5.
      float xs = (float) (DstRes.getResX() / SrcRes.getResX());
      float ys = (float) (DstRes.getResY() / SrcRes.getResY());


      ParameterBlockJAI pbj = new ParameterBlockJAI("Scale");
      pbj.setSource(img, 0);
      pbj.setParameter("xScale", xs);
      pbj.setParameter("yScale", ys);
      pbj.setParameter("xTrans", 0.0f);
      pbj.setParameter("yTrans", 0.0f);
      pbj.setParameter("interpolation", inter);

      return JAI.create("Scale", pbj, ch);
   }


   /**
    * Scale an image uniformly so that it fits within the requested size.
    *
    * @param pimg      -   source image
    * @param maxsize   -   width, height in pixels of destination image
    * @param inter     -   Interpolation
    * @param ch        -   Rendering Hints
    *
    * @return RenderedOp - new image being rendered
    */
   public static RenderedOp createScaleOp(RenderedImage pimg,
                                          Dimension maxsize,
                                          Interpolation inter,
                                          RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      if (inter == null)
         inter = Interpolation.getInstance(Interpolation.INTERP_NEAREST);

      double sfw = (double) maxsize.width / (double) pimg.getWidth();
      double sfh = (double) maxsize.height / (double) pimg.getHeight();

      // The smaller factor is used for both axes, so the aspect ratio is kept and both sides fit.
      // For example, 1000x500 into 200x200 gives sfw 0.2 and sfh 0.4, so sf is 0.2 and the result
      // is 200x100.
      double sf = Math.min(sfh, sfw);

      ParameterBlockJAI pbj = new ParameterBlockJAI("Scale");
      pbj.setSource(pimg, 0);
      pbj.setParameter("xScale", (float) sf);
      pbj.setParameter("yScale", (float) sf);
      pbj.setParameter("xTrans", 0.0f);
      pbj.setParameter("yTrans", 0.0f);
      pbj.setParameter("interpolation", inter);

      return JAI.create("Scale", pbj, ch);
   }


   /**
    * Crops an image at the specificated X,Y and Width, Height specifications.
    * If the source image is bounds smaller than the request it is scaled
    * up.
    *
    * @param img    -  source image
    * @param rect   -  dimensions of rectangle ofscaled image
    * @param ch     -  Rendering Hints
    *
    * @return RenderedOp - new image being rendered
    */
   public static RenderedOp createCropOp(PlanarImage img, Rectangle rect,
                                         RenderingHints ch)
   {
      // The caller's rect is modified in place when a zero width or height is raised to 1.
      PlanarImage pimg = img;
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      // Make sure width and height aren't 0
      if (rect.width == 0)
         rect.width = 1;
      if (rect.height == 0)
         rect.height = 1;

      // The check is against the rectangle's far edge. When the image is smaller, it is stretched
      // so that x+width and y+height fit. For example, a 100x100 image with x=80 and width=40 is
      // scaled to 120 wide.
      if ((pimg.getWidth() < (rect.width + rect.x)) ||
          (pimg.getHeight() < (rect.height + rect.y)))
      {
         pimg = createScaleOp(pimg, rect.width + rect.x,
                              rect.height + rect.y, null, ch);
      }

      // The crop origin is offset by the image's own min x and y, so rect is relative to the image
      // origin and not absolute.
      Rectangle prim = pimg.getBounds();
      float px = prim.x + (float) rect.x;
      float py = prim.y + (float) rect.y;

      float pw = rect.width;
      float ph = rect.height;

      // The size is clamped so the crop never asks for more than the image bounds.
      if (pw > prim.width)
         pw = prim.width;
      if (ph > prim.height)
         ph = prim.height;

      ParameterBlockJAI pbj = new ParameterBlockJAI("Crop");
      pbj.setSource(pimg, 0);
      pbj.setParameter("x", px);
      pbj.setParameter("y", py);
      pbj.setParameter("width", pw);
      pbj.setParameter("height", ph);

      return JAI.create("Crop", pbj, ch);
   }


   /**
    * Crops an image from the source at the specificated
    * fractional specifications.
    *
    * @param img         -  source image
    * @param xfract      -  x fraction
    * @param yfract      -  y fraction
    * @param widfract    -  width fraction
    * @param ht_fract    -  height fraction
    * @param ch          -  Rendering Hints
    *
    * @return RenderedOp - new image being rendered
    */
   public static RenderedOp createCropOp(PlanarImage img, double xfract,
                                         double yfract, double widfract,
                                         double ht_fract, RenderingHints ch)
   {
      PlanarImage pimg = img;

      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      Rectangle rect = new Rectangle();

      // The fractions are of the image size and relative to the image origin. For example, width
      // 1000 and xfract 0.25 give x = 250. The later crop adds min x and y.
      rect.x = (int) (pimg.getWidth() * xfract);
      rect.y = (int) (pimg.getHeight() * yfract);
      rect.width = (int) (pimg.getWidth() * widfract);
      rect.height = (int) (pimg.getHeight() * ht_fract);

      return createCropOp(pimg, rect, ch);
   }

   /**
    * Crops an image at the specificated X,Y and Width, Height specifications.
    * These values are specified in 2540ths of an inch.
    *
    * @param img                -  source image
    * @param Resolution         -  Resolution of Source image
    * @param int X              -  x value in 2540ths of an inch
    * @param int Y              -  y value in 2540ths of an inch
    * @param int width          -  width value in 2540ths of an inch
    * @param int height         -  height value in 2540ths of an inch
    * @param ch                 -  Rendering Hints
    *
    * @return RenderedOp - new image being rendered
    */
   public static RenderedOp createCropOp(PlanarImage img,
                                         ImageDimension Resolution, int X, int Y,
                                         int width, int height, RenderingHints ch)
   {
      // X, Y, width and height are in 2540ths of an inch and become pixels at the image's
      // resolution.
      return createCropOp(img, getPixelRectangle(Resolution, X, Y, width, height), ch);
   }

   /**
    * This is the same as the overload above, with the rectangle's fields read as 2540ths of an
    * inch.
    */
   public static RenderedOp createCropOp(PlanarImage img,
                                         ImageDimension Resolution, Rectangle rect,
                                         RenderingHints ch)
   {
      return createCropOp(img,
                          getPixelRectangle(Resolution, rect.x, rect.y, rect.width, rect.height),
                          ch);
   }


   /**
    * Crops an image at the specificated X,Y and Width, Height specifications.
    * These values are specified in mm.
    *
    * @param img                -  source image
    * @param Resolution         -  Resolution of Source image
    * @param int X              -  x value in mm.
    * @param int Y              -  y value in mm.
    * @param int width          -  width value in mm.
    * @param int height         -  height value in mm.
    * @param ch                 -  Rendering Hints
    *
    * @return RenderedOp - new image being rendered
    */
   public static RenderedOp createCropOp(PlanarImage img,
                                         Resolution res, int X, int Y,
                                         int width, int height, RenderingHints ch)
   {
      // The values are millimetres, converted per axis by the Resolution.
      return createCropOp(img, getPixelRectangle(res, X, Y, width, height), ch);
   }

   /**
    * This creates a crop op from the source image.  This op will
    * be applied to the current image.
    *
    * @param pimg    -  source image
    * @param X       -  X pixel position
    * @param Y       -  Y pixel position
    * @param width   -  width of rectangle
    * @param height  -  height of rectangle
    * @param ch      -  Rendering Hints
    *
    * @return RenderedOp - new image being rendered
    */
   public static RenderedOp createCropOp(PlanarImage pimg,
                                         int X, int Y, int width,
                                         int height, RenderingHints ch)
   {
      return JAICreator.createCropOp(pimg, new Rectangle(X, Y, width, height), ch);
   }


   /**
    * This creates a crop op from the source image.  This op will
    * be applied to the current RenderableImage.
    *
    * @param pimg    -  source image
    * @param X       -  X pixel position
    * @param Y       -  Y pixel position
    * @param width   -  width of rectangle
    * @param height  -  height of rectangle
    * @param ch      -  Rendering Hints
    *
    * @return RenderableOp - new image being rendered
    */
   public static RenderableOp createCropOp(RenderableOp pimg, float X,
                                           float Y, float width, float height,
                                           RenderingHints ch)
   {
      // The values are passed through unchanged. No size fix-up or scaling is done, unlike the
      // rendered variant.
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      ParameterBlockJAI pbj = new ParameterBlockJAI("Crop");
      pbj.setSource(pimg, 0);
      pbj.setParameter("x", X);
      pbj.setParameter("y", Y);
      pbj.setParameter("width", width);
      pbj.setParameter("height", height);

      return JAI.createRenderable("Crop", pbj, ch);
   }


   /**
    * This wraps a rendered image as a renderable one so that it can be rendered at other sizes.
    * maxLowResDim caps the lowest pyramid level.
    */
   public static RenderableOp createRenderableOp(RenderedImage source,
                                                 RenderingHints hints)
   {
      if (hints == null)
         hints = CacheManager.getCacheHint("NO_CACHE");

      ParameterBlockJAI pbj = new ParameterBlockJAI("Renderable");
      int maxLowResDim = 1000;
      try
      {
         // A non-numeric property value keeps the default of 1000.
         maxLowResDim =
         Integer.parseInt(OnyxApp.getProperty("jai_maximum_low_resolution_pyramid_dimension", "1000"));
      }
      catch (NumberFormatException nfe)
      {
      }

      pbj.setParameter("maxLowResDim", maxLowResDim);
      pbj.setSource(source, 0);

      return JAI.createRenderable("Renderable", pbj, hints);
   }


   /**
    * Resolution is taken as pixels per inch, and 2540 units make one inch. For example, at 300 and
    * with X = 1270, xpix is round(300*1270/2540) = 150.
    */
   public static Rectangle getPixelRectangle(ImageDimension ImageSize, int X,
                                             int Y, int width, int height)
   {
      double ResX = ImageSize.getResolution().getResX();
      double ResY = ImageSize.getResolution().getResY();
      int xpix = (int) Math.round((ResX * X) / Resolution.IN_TO_HMM_CONV);
      int ypix = (int) Math.round((ResY * Y) / Resolution.IN_TO_HMM_CONV);
      int widpix = (int) Math.round((ResX * width) / Resolution.IN_TO_HMM_CONV);
      int htpix = (int) Math.round((ResY * height) / Resolution.IN_TO_HMM_CONV);

      return new Rectangle(xpix, ypix, widpix, htpix);
   }


   public static Rectangle getPixelRectangle(Resolution res, int X, int Y,
                                             int width, int height)
   {
      // Each value is converted on its own axis, because X and Y resolution may differ.
      return new Rectangle(res.mm2PixelsX(X), res.mm2PixelsY(Y),
                           res.mm2PixelsX(width), res.mm2PixelsY(height));
   }

   /**
    * Create a gradient magnitude operation to find edges within an image.
    * This compuates the gradient magnitude at each pixel. Masks are used
    * to determine pixel gradient magnitude.
    *
    * @param img        - source image
    * @param horizontal - horizontal convolve mask
    * @param vertical   - vertical convplve mask
    * @param ch         - Rendering Hints
    *
    * @return RenderedOp
    */
   public static RenderedOp gradientMagnitude(RenderedImage img,
                                              KernelJAI horizontal,
                                              KernelJAI vertical,
                                              RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      // JAI combines the two mask responses per pixel as the square root of the sum of squares.
      ParameterBlockJAI pbj = new ParameterBlockJAI("GradientMagnitude");
      pbj.setSource(img, 0);
      pbj.setParameter("mask1", horizontal);
      pbj.setParameter("mask2", vertical);

      return JAI.create("GradientMagnitude", pbj, ch);
   }

   /**
    * Creates a gradient magnitude operation, using the Sobel masks.
    * The gradient magnitude at each pixel is being computed. These
    * masks recognize edges running in horizontal and vertical directions.
    *
    * @param img   -  source image
    * @param ch    - Rendering Hints
    *
    * @return RenderedOp
    */
   public static RenderedOp gradientMagnitude_Sobel(RenderedImage img,
                                                    RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      KernelJAI kernel[] = {
         KernelJAI.GRADIENT_MASK_SOBEL_HORIZONTAL,
         KernelJAI.GRADIENT_MASK_SOBEL_VERTICAL
      };


      return gradientMagnitude(img, kernel[0], kernel[1], ch);
   }

   /**
    * Creates a gradient magnitude operation, using 3x3 masks. The
    * gradient magnitude at each pixel is computed. These masks recognize edges
    * running in the horizontal and vertical directions.
    *
    * @param img   -  source image
    * @param ch    - Rendering Hints
    *
    * @return RenderedOp
    */
   public static RenderedOp gradientMagnitude_FreiChen(RenderedImage img,
                                                       RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      // The value 1.414 approximates the square root of 2, the weight of the Frei-Chen centre row
      // and column.
      float[] horizontalData = {
         1.0f, 0.0f, -1.0f,
         1.414f, 0.0f, -1.414f,
         1.0f, 0.0f, -1.0f
      };
      float[] verticalData = {
         -1.0f, -1.414f, -1.0f,
         0.0f, 0.0f, 0.0f,
         1.0f, 1.414f, 1.0f
      };

      KernelJAI kernel[] = { new KernelJAI(3, 3, horizontalData),
                             new KernelJAI(3, 3, verticalData) };

      return gradientMagnitude(img, kernel[0], kernel[1], ch);
   }

   /**
    * Creates a gradient magnitude operation, using 2x2 masks.  The
    * gradient magnitude at each pixel is computed. These masks recognize
    * edges running along the forward and backward diagonals.
    *
    * @param img   -  source image
    * @param ch    - Rendering Hints
    *
    * @return RenderedOp
    */
   public static RenderedOp gradientMagnitude_Roberts(RenderedImage img,
                                                      RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      // These are the two 2x2 diagonal masks, one for each diagonal direction.
      float[] up = {
         0.0f, 1.0f,
         -1.0f, 0.0f
      };
      float[] down = {
         1.0f, 0.0f,
         0.0f, -1.0f
      };


      KernelJAI kernel[] = { new KernelJAI(2, 2, up), new KernelJAI(2, 2, down) };

      return gradientMagnitude(img, kernel[0], kernel[1], ch);

   }

   /**
    * Blurs an image with a 5x5 Gaussian kernel.
    *
    * @param img     - source image
    * @param divisor - value each kernel weight is divided by
    * @param ch      - Rendering Hints
    *
    * @return RenderedOp
    */
   public static RenderedOp gaussianBlur(RenderedImage img, double divisor,
                                         RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      // The weights sum to 273, so a divisor of 273 keeps overall brightness. A smaller divisor
      // brightens the image and a larger one darkens it.
      float[] d = {
         1.0f, 4.0f, 7.0f, 4.0f, 1.0f,
         4.0f, 16.0f, 26.0f, 16.0f, 4.0f,
         7.0f, 26.0f, 41.0f, 26.0f, 7.0f,
         4.0f, 16.0f, 26.0f, 16.0f, 4.0f,
         1.0f, 4.0f, 7.0f, 4.0f, 1.0f
      };

      // A divisor of zero yields infinite weights.
      float[] dd = new float[d.length];
      for (int i = 0; i < d.length; i++)
         dd[i] = d[i] / (float) divisor;

      KernelJAI kernel = new KernelJAI(5, 5, dd);
      ParameterBlockJAI pb = new ParameterBlockJAI("Convolve");
      pb.setSource(img, 0);
      pb.setParameter("kernel", kernel);

      return JAI.create("Convolve", pb, ch);
   }

   /**
    * Combines the bands of an image into a single grey band.
    *
    * @param img - source image
    * @param ch  - Rendering Hints
    *
    * @return RenderedOp
    */
   public static RenderedOp toGreyScale(RenderedImage img,
                                        RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      // BandCombine takes one column per band plus a final constant column. The trailing 0.0 is
      // that offset.
      double[][] coeffs3 =
                        {
                        { 0.33, 0.34, 0.33, 0.0 }
                        };
      double[][] coeffs4 =
                        {
                        { 0.25, 0.25, 0.25, 0.25, 0.0 }
                        };
      double[][] coeffsD = null;

      // A single-band image is already grey, so it is passed through a Null op.
      if (img.getSampleModel().getNumBands() == 1)
      {
         return JAI.create("Null", img, ch);
      }

      double[][] coeffs;
      if (img.getSampleModel().getNumBands() == 4)
         coeffs = coeffs4;
      else if (img.getSampleModel().getNumBands() == 3)
         coeffs = coeffs3;
      else
      {
         coeffs = new double[1][img.getSampleModel().getNumBands() + 1];
         for (int i = 0; i < img.getSampleModel().getNumBands(); i++)
            coeffs[0][i] = 1.0 / img.getSampleModel().getNumBands();
      }

      return JAI.create("BandCombine", img, coeffs, ch);
   }

   /**
    * Erodes an image with a flat 3x3 kernel.
    *
    * @param img - source image
    * @param ch  - Rendering Hints
    *
    * @return RenderedOp
    */
   public static RenderedOp erode(RenderedImage img, RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");
      // With an all-zero kernel, the grey-level erosion becomes a plain minimum over each 3x3
      // neighbourhood.
      float[] kernel_m = {
         0, 0, 0,
         0, 0, 0,
         0, 0, 0,
      };
      KernelJAI kernelm = new KernelJAI(3, 3, kernel_m);
      ParameterBlockJAI pb = new ParameterBlockJAI("Erode");
      pb.setSource(img, 0);
      pb.setParameter("kernel", kernelm);

      return JAI.create("Erode", pb, ch);
   }

   /**
    * Create a binary image.
    *
    * @param img       -   Source image
    * @param threshold -   Threshold
    * @param ch        -   Rendering Hints
    *
    * @return RenderedOp
    */
   public static RenderedOp binarize(RenderedImage img, double threshold,
                                     RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      ParameterBlockJAI pb = new ParameterBlockJAI("Binarize");
      pb.setSource(img, 0);
      pb.setParameter("threshold", threshold);

      return JAI.create("Binarize", pb, ch);
   }

   /**
    * Create a Null operator, duplicates an image or a
    * array of images.
    *
    * @param img       -   Source image
    * @param ch        -   Rendering Hints
    *
    * @return RenderedOp
    */
   public static RenderedOp createNullOp(RenderedImage img, RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      ParameterBlockJAI pb = new ParameterBlockJAI("Null");
      pb.setSource(img, 0);

      return JAI.create("Null", pb, ch);
   }

   /**
    * Create a Constant image.
    *
    * @param w       -   width
    * @param h       -   height
    * @param bandValues  -  band values
    * @param ch        -   Rendering Hints
    *
    * @return RenderedOp
    */
   public static RenderedOp createConstantOp(float w, float h,
                                             Number[] bandValues, RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      ParameterBlockJAI pb = new ParameterBlockJAI("Constant");
      pb.setParameter("width", w);
      pb.setParameter("height", h);
      pb.setParameter("bandValues", bandValues);

      // The Constant op is formatted afterwards so that its data type matches any layout in the
      // hints.
      RenderedOp op = JAI.create("Constant", pb, ch);

      /* See if the hints provide an ImageLayout. If so get the
            *  SampleModel to determine the desired data type.
            */
      ImageLayout layout = (ImageLayout) ch.get(JAI.KEY_IMAGE_LAYOUT);
      // The data type defaults to byte when the hints carry no layout or sample model.
      int dataType = DataBuffer.TYPE_BYTE;

      if (layout != null)
      {
         SampleModel sm = layout.getSampleModel(null);

         if (sm != null)
            dataType = sm.getDataType();
      }

      ParameterBlockJAI formatPB = new ParameterBlockJAI("Format");
      formatPB.setSource(op, 0);
      formatPB.setParameter("dataType", dataType);

      return JAI.create("Format", formatPB, ch);
   }

   public static RenderedOp createColorManipOp(RenderedImage src,
                                               IColorReplacer replacer,
                                               IColorCorrection corrector,
                                               RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      ParameterBlockJAI pb = new ParameterBlockJAI("ColorManipulation");
      pb.setSource(src, 0);

      pb.setParameter("colorReplacer", replacer);
      pb.setParameter("colorCorrection", corrector);


      return JAI.create("ColorManipulation", pb, ch);
   }

   public static RenderedOp convertToRGB(RenderedImage src, RenderingHints ch)
   {
      RGBColorSpace theRGBColorSpace = new RGBColorSpace();
      return convertToColorSpace(src, theRGBColorSpace, ch);
   }

   public static RenderedOp convertToColorSpace(RenderedImage src,
                                                ColorSpace destcs,
                                                RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      // Build the destination image layout
      ImageLayout layout = new ImageLayout();

      ColorModel sourceColorModel = src.getColorModel();
      // The destination keeps the source's alpha, premultiplication, transparency and transfer
      // type. Only the colour space changes.
      ColorModel destcm = new ComponentColorModel(destcs,
                                                  sourceColorModel.hasAlpha(),
                                                  sourceColorModel.isAlphaPremultiplied(),
                                                  sourceColorModel.getTransparency(),
                                                  sourceColorModel.getTransferType());

      layout.setColorModel(destcm);
      // A 64x64 sample model acts only as a template for layout and data type; JAI sizes the tiles
      // itself.
      layout.setSampleModel(destcm.createCompatibleSampleModel(64, 64));
      // ch is never null here because of the default above. The layout and cache hints are added
      // to the caller's hints object, which is mutated.
      if (ch != null)
         ch.add(new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout));
      else
         ch = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);

      ch.add(CacheManager.getCacheHint("DEFAULT_CACHE"));

      RenderedOp op = null;

      ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
      pb.setSource(src, 0);

      // Add white as default fill color if destcm has alpha and is sRGB
      if (destcm.hasAlpha() && destcs.isCS_sRGB())
      {
         // The single-element array gives 255, white, for the fill colour.
         Number[] fillColor = new Number[1];
         fillColor[0] = 255;

         pb.setParameter("fillColor", fillColor);
      }

      op = JAI.create("Annotator", pb, ch);

      return op;
   }

   public static RenderedOp applySoftProof(RenderedImage image,
                                           IColorToMonitorConvert colorConvert,
                                           boolean hasAlphaChannel,
                                           RenderingHints hints)
   {
      if (hints == null)
         hints = CacheManager.getCacheHint("NO_CACHE");

      // Soft proofing is on unless the "enable_soft_proof" property says otherwise. Without it, or
      // without a converter or image, the image is only converted to RGB.
      if (image != null && colorConvert != null && Boolean.parseBoolean(OnyxApp.getProperty("enable_soft_proof", Boolean.toString(true))))
      {
         // If the image is not already in the source color space,
         // do not attempt to soft proof - return what you were given with possibly added transparency
         ColorSpace cs = colorConvert.getSourceColorSpace();
         // A null source colour space from the converter is treated as a match, so conversion goes
         // ahead.
         if (cs != null && !cs.equals(image.getColorModel().getColorSpace()))
         {
            if (hasAlphaChannel)
               return addTransparency(image, hints);
            else
               return image instanceof RenderedOp ? (RenderedOp) image : createNullOp(image, hints);
         }

         if (hasAlphaChannel)
            return convertToMonitorColorTransparency(image, colorConvert, hints);
         else
            return convertToMonitorColor(image, colorConvert, hints);
      }
      else
      {
         if (hasAlphaChannel)
            return addTransparency(JAICreator.convertToRGB(image, hints), hints);
         else
            return JAICreator.convertToRGB(image, hints);

      }
   }

   private static RenderedOp convertToMonitorColor(RenderedImage src,
                                                   IColorToMonitorConvert colorConvert,
                                                   RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      ParameterBlockJAI pb;
      pb = new ParameterBlockJAI("ConvertToMonitor");
      pb.setSource(src, 0);
      pb.setParameter("convert", colorConvert);

      return JAI.create("ConvertToMonitor", pb, ch);
   }

   private static RenderedOp convertToMonitorColorTransparency(RenderedImage src,
                                                               IColorToMonitorConvert colorConvert,
                                                               RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");


      ParameterBlockJAI pb;
      RenderedOp op = null;
      SampleModel sm = src.getSampleModel();
      ColorModel cm = src.getColorModel();

      if (sm != null && cm != null)
      {

         // Build the alpha mask from the colors
         RenderedOp image = createTransparencyMask(src, ch);

         // Process color image
         pb = new ParameterBlockJAI("ConvertToMonitor");
         pb.setSource(src, 0);

         pb.setParameter("convert", colorConvert);

         RenderedOp colorImg = convertToMonitorColor(src, colorConvert, ch);
         // This may return null when the merge cannot build a colour model.
         op = mergeImageTransparency(colorImg, image, ch);
      }

      return op;
   }

   public static RenderedOp addTransparency(RenderedImage src,
                                            RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      RenderedOp op = null;
      SampleModel sm = src.getSampleModel();
      ColorModel cm = src.getColorModel();

      if (sm != null && cm != null)
      {

         // Build the alpha mask from the colors
         RenderedOp image = createTransparencyMask(src, ch);


         RenderedImage colorImg = src;
         op = mergeImageTransparency(colorImg, image, ch);
      }

      return op;
   }

   public static RenderedOp createThreshold(RenderedImage img, double[] low,
                                            double[] high, double[] constants,
                                            RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      ParameterBlockJAI pb = new ParameterBlockJAI("Threshold");
      pb.setSource(img, 0);
      pb.setParameter("low", low);
      pb.setParameter("high", high);
      pb.setParameter("constants", constants);

      return JAI.create("Threshold", pb, ch);
   }

   // Translates the image so its origin lies at (x, y); returns it unchanged if already there
   public static RenderedOp moveOriginTo(RenderedImage img, int x, int y,
                                         RenderingHints ch)
   {
      if (x == img.getMinX() && y == img.getMinY())
         return (RenderedOp) img;

      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      ParameterBlockJAI pb = new ParameterBlockJAI("Translate");
      pb.setSource(img, 0);
      // The offsets are the difference from the current origin. For example, minX 10 with x = 0
      // gives xTrans -10.
      pb.setParameter("xTrans", new Float(x - img.getMinX()));
      pb.setParameter("yTrans", new Float(y - img.getMinY()));

      return JAI.create("Translate", pb, ch);
   }

   // Converts the source image into a white and black mask of the alpha values
   private static RenderedOp createTransparencyMask(RenderedImage src,
                                                    RenderingHints ch)
   {
      if (ch == null)
         ch = CacheManager.getCacheHint("NO_CACHE");

      RenderedOp image = null;

      // Create the mask image

      SampleModel sm = src.getSampleModel();
      ColorModel cm = src.getColorModel();

      if (sm != null && cm != null)
      {

         // For non srgb colospaces we want to invert alpha
         // We first process the image color values to be either 0 or 255
         // This is done through the NotThisColor() operator
         // then we process with the not operator

         ColorSpace cs = cm.getColorSpace();
         boolean notNeeded = true;
         // For sRGB, the colour to exclude is 255 in every component, white. For other colour
         // spaces it is 0 in every component.
         if (cs.isCS_sRGB() == false)
         {
            notNeeded = false;
         }

         // Here we count the number of channels (not color channels)
         // that we are dealing with
         int channels = src.getColorModel().getNumComponents();

         ArrayList colors = new ArrayList();
         for (int x = 0; x < channels; x++)
         {
            if (notNeeded)
               colors.add(255);
            else
               colors.add(0);
         }

         NotThisColorDescriptor.initialize();
         ParameterBlockJAI pb2 = new ParameterBlockJAI("NotThisColor");
         pb2.setSource(src, 0);
         pb2.setParameter("color", colors);


         // NotThisColor marks pixels that differ from the given colour. The "not" op then inverts
         // that mask.
         image = JAI.create("not", JAI.create("NotThisColor",
                                              pb2, ch));



      }


      return image;

   }

   private static RenderedOp mergeImageTransparency(RenderedImage destImage,
                                                    RenderedImage alphaInfoOfMergeImage,
                                                    RenderingHints ch)
   {

      // Get the default color space for the color model of the destination image
      ColorSpace cs = null;
      ColorModel cm = destImage.getColorModel();
      if (cm != null)
         cs = cm.getColorSpace();

      // If one can't be obtained, transparency cannot be added
      if (cs == null)
      {
         ErrorLog.getInstance().logError("Image does not contain a valid color space, cannot add transparency");
         return null;
      }

      // The mask must be one band, so BandMerge adds exactly one band for the new colour model to
      // use as alpha.
      if (alphaInfoOfMergeImage.getSampleModel().getNumBands() != 1)
      {
         ErrorLog.getInstance().logError("Alpha mask for creating transparency is invalid");
         return null;
      }

      // The bands of destImage come first and the mask last, matching a colour model with alpha at
      // the end.
      RenderedOp image = JAI.create("BandMerge", destImage, alphaInfoOfMergeImage);
      SampleModel sm = image.getSampleModel();
      int[] bits = sm.getSampleSize();
      int dataType = sm.getDataType();

      // The bit depths come from the merged sample model, so the colour model's component count
      // matches its bands. Alpha is not premultiplied.
      cm = new
           ComponentColorModel(cs, bits, /* hasAlpha */true, /* isPreMultiplied */
                               false, ComponentColorModel.TRANSLUCENT, dataType);
      return doFormat(image, cm, cm.createCompatibleSampleModel(64, 64), ch);
   }

   public static RenderedOp doFormat(RenderedImage image, ColorModel cm,
                                     SampleModel sm, RenderingHints ch)
   {
      ImageLayout layout = new ImageLayout();
      layout.setColorModel(cm);
      layout.setSampleModel(sm);
      // When hints are given, the layout is added to the caller's hints object, which is mutated.
      if (ch == null)
         ch = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
      else
         ch.add(new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout));

      ParameterBlockJAI pb2 = new ParameterBlockJAI("Format");
      pb2.setSource(image, 0);
      // The Format data type is taken from the given sample model, so sm and cm must agree on it.
      int dataType = sm.getDataType();

      pb2.setParameter("dataType", dataType);
      return JAI.create("Format", pb2, ch);
   }

   /**
    * Apply the source ImageDescription ColorSpace information.
    * Not applied if the color space is already an OnxColorSpace.
    * @param rimg   RenderedOp image
    * @return RenderedOp
    */
   public static RenderedOp applyTIFFColorSpace(RenderedOp rimg)
   {
      RenderedOp result = rimg;
      IIOMetadata im = null;

      ColorModel cm = rimg.getColorModel();
      ColorSpace cs = cm != null ? cm.getColorSpace() : null;

      if (cs != null && cs instanceof OnxColorSpace == false)
      {
         // The TIFF metadata is read from the "JAI.ImageMetadata" property. UndefinedProperty
         // means there is none and the image is returned unchanged.
         Object prop = result.getProperty("JAI.ImageMetadata");
         if (prop != java.awt.Image.UndefinedProperty)
            im = (IIOMetadata) prop;

         if (im instanceof TIFFImageMetadata)
         {
            TIFFIIOMetadataAdapter mda = new TIFFIIOMetadataAdapter(im);
            cs = TiffUtils.getTIFFColorSpace(mda);
            cm = null;
            // Adjust the color model
            if (result.getColorModel() instanceof PackedBandedColorModel)
            {
               cm = new PackedBandedColorModel(cs, mda.getTIFFBitsPerSample());
            }
            else
            {
               // Every sample gets the same bit depth, the single TIFFBitsPerSample value.
               int[] nbits = new int[mda.getTIFFSamplesPerPixel()];
               for (int i = 0; i < nbits.length; i++)
               {
                  nbits[i] = mda.getTIFFBitsPerSample();
               }
               ColorModel rcm = result.getColorModel();
               cm = new ComponentColorModel(cs, nbits,
                                            rcm.hasAlpha(),
                                            rcm.isAlphaPremultiplied(),
                                            rcm.getTransparency(),
                                            rcm.getTransferType());
            }

            // Null hints make doFormat create fresh hints holding only the new layout.
            result = JAICreator.doFormat(result, cm, cm.createCompatibleSampleModel(64, 64), null);
         }
      }
      return result;
   }
}
