package onyx.framework.utils;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

import javax.media.jai.PlanarImage;

/**
 * Class encapsulates image dimension information in a generic way. 
 */
public class ImageDimension
{

    /**
     * The resolution.
     */
    private Resolution resolution;

    /**
     * Image size in pixels.
     */
    private Dimension size;
    
    /**
     * The default resolution.
     */
    public static final double DEFAULT_RESOLUTION = 72.0;

    /**
     * {@code ImageDimension} is only created internally.
     */
    private ImageDimension()
    {
    }

    /**
     * Initializes an instance of {@code ImageDimension} with the given resolution and image size in pixels.
     * 
     * @param res the image resolution.
     * @param imgSize the image size in pixels.
     */
    public ImageDimension(Resolution res, Dimension imgSize)
    {
        // Both references are stored without copying, and getSizePixels returns the same
        // Dimension, so mutating it changes this object.
        resolution = res;
        size = imgSize;
    }

    /**
     * Initializes an instance of {@code ImageDimension} with the given resolution and size in mm.
     * 
     * @param res the image resolution.
     * @param widthMm the image width in mm.
     * @param heightMm the image height in mm.
     */
    public ImageDimension(Resolution res, int widthMm, int heightMm)
    {
        // The "mm" values are hundredths of a millimetre (2540 per inch, hence "hmm" in toString).
        int width = res.mm2PixelsX(widthMm);
        int height = res.mm2PixelsY(heightMm);
        // Resolution is recomputed from the rounded pixel count, not taken from res. For example,
        // 1000 units at 300 dpi giving 118 px yields 2540*118/1000 = 299.72 dpi. A zero width or
        // height makes this Infinity or NaN.
        double resX = 2540.0 * width / widthMm;
        double resY = 2540.0 * height / heightMm;
        size = new Dimension(width, height);
        resolution = new Resolution(resX, resY);
    }

    /**
     * Gets an instance of {@code ImageDimension} using the default resolution and the given image size in pixels.
     *
     * @param image the image with default resolution.
     * @return the instance of {@code ImageDimension}.
     */
    public static ImageDimension getDefault(PlanarImage image)
    {
        // Any resolution carried by the image is ignored; the result is always 72 dpi.
        return new ImageDimension(new Resolution(DEFAULT_RESOLUTION, DEFAULT_RESOLUTION),
            new Dimension(image.getWidth(), image.getHeight()));
    }

    /**
     * Gets the image width in mm.
     * 
     * @return the image width in mm.
     */
    public int getWidthmm()
    {
        return resolution.pixels2mmX(size.width);
    }
    
    /**
     * Gets the image height in mm.
     * 
     * @return the image height in mm.
     */
    public int getHeightmm()
    {
        return resolution.pixels2mmY(size.height);
    }
    
    /**
     * Gets the image size in mm.
     * 
     * @return the image size in mm.
     */
    public Dimension getSizemm()
    {
        return resolution.pixels2mm(size);
    }
    
    /**
     * Gets the image width in pixels.
     * 
     * @return the image width in pixels.
     */
    public int getWidthPixels()
    {
        return size.width;
    }

    /**
     * Gets the image height in pixels.
     * 
     * @return the image height in pixels.
     */
    public int getHeightPixels()
    {
        return size.height;
    }

    /**
     * Gets the image size in pixels.
     * 
     * @return the size in pixels.
     */
    public Dimension getSizePixels()
    {
        return size;
    }

    /**
     * Gets the image width in inches.
     * 
     * @return the image width in inches.
     */
    public double getWidth()
    {
        return resolution.pixels2InchesX(size.width);
    }

    /**
     * Gets the image height in inches.
     * 
     * @return the image height in inches.
     */
    public double getHeight()
    {
        return resolution.pixels2InchesY(size.height);
    }

    /**
     * Converts a horizontal length in mm to pixels at this resolution.
     *
     * @param mm the length in mm.
     * @return the length in pixels.
     */
    public int mm2pixelsX(int mm)
    {
        return resolution.mm2PixelsX(mm);
    }
    
    /**
     * Converts a vertical length in mm to pixels at this resolution.
     *
     * @param mm the length in mm.
     * @return the length in pixels.
     */
    public int mm2pixelsY(int mm)
    {
        return resolution.mm2PixelsY(mm);
    }

    /**
     * Gets the resolution.
     * 
     * @return the resolution.
     */
    public Resolution getResolution()
    {
        return resolution;
    }

    /**
     * Gets the display scale in X-axis.
     * 
     * @return the display scale in X-axis.
     */
    public double getDisplayScaleX()
    {
        // Screen dpi over image dpi; for example, a 96 dpi screen and a 72 dpi image give 1.333.
        return Resolution.getScreenResolution().getResX() / getResolution().getResX();
    }

    /**
     * Gets the display scale in Y-axis.
     * 
     * @return the display scale in Y-axis.
     */
    public double getDisplayScaleY()
    {
        return Resolution.getScreenResolution().getResY() / getResolution().getResY();
    }

    /**
     * Gets the display scale transform multiplied by the given scale factors.
     * 
     * @param scaleX the scale factor in X-axis.
     * @param scaleY the scale factor in Y-axis.
     * @return the display scale transform multiplied by the given scale factors.
     */
    public AffineTransform getScaleInstance(double scaleX, double scaleY)
    {
        return AffineTransform.getScaleInstance(
            getDisplayScaleX() * scaleX, 
            getDisplayScaleY() * scaleY);
    }

    /**
     * Gets the scale instance for the given sizes in pixels.
     * 
     * @param widthPixels the width in pixels.
     * @param heightPixels the height in pixels.
     * @return the scale instance for the given sizes in pixels.
     */
    public AffineTransform getScaleInstance(int widthPixels, int heightPixels)
    {
        // Scales the stored pixel size to the target. For example, 800 px to 400 px gives 0.5. A
        // zero stored size gives Infinity.
        return AffineTransform.getScaleInstance(
            ((double)widthPixels) / size.width, 
            ((double)heightPixels) / size.height);
    }

    /**
     * Gets the default scale instance.
     * 
     * @return the default scale instance.
     */
    public AffineTransform getScaleInstance()
    {
        return getScaleInstance(1.0, 1.0);
    }

    /**
     * Returns a string representation of the object. In general, the
     * {@code toString} method returns a string that "textually represents" this object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString()
    {
        // The first bracket is in hundredths of a millimetre.
        StringBuilder sizemm = new StringBuilder();
        sizemm.append("[");
        sizemm.append(resolution.pixels2mmX(size.width));
        sizemm.append("x");
        sizemm.append(resolution.pixels2mmY(size.height));
        sizemm.append(" hmm]");

        StringBuilder inches = new StringBuilder();
        inches.append("[");
        inches.append(resolution.pixels2InchesX(size.width));
        inches.append("x");
        inches.append(resolution.pixels2InchesY(size.height));
        inches.append("inches]");

        StringBuilder resol = new StringBuilder();
        resol.append("[");
        resol.append(resolution.toString());
        resol.append(" dpi]");

        StringBuilder pixels = new StringBuilder();
        pixels.append("[");
        pixels.append(size.width);
        pixels.append("x");
        pixels.append(size.height);
        pixels.append(" pixels]");

        String ret =
            "ImageDimension: " + sizemm.toString() + inches.toString() + resol.toString() + pixels.toString();
        return ret;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param obj the reference object with which to compare.
     * @return {@code true} if this object is the same as the obj argument; 
     *         {@code false} otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Comparing classes means a subclass instance never equals a base instance.
        if(obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        ImageDimension imgDim = (ImageDimension)obj;
        // Doubles are compared exactly. Requires non-null resolution and size, whereas hashCode
        // tolerates nulls.
        if(this.resolution.getResY() != imgDim.resolution.getResY())
        {
            return false;
        }
        if(this.resolution.getResX() != imgDim.resolution.getResX())
        {
            return false;
        }
        if(this.size.width != imgDim.size.width)
        {
            return false;
        }
        if(this.size.height != imgDim.size.height)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns a hash code value for the object.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode()
    {
        int hash = 17;
        if(resolution != null)
        {
            // Folds the 64 bits into an int, the same mixing Double.hashCode uses.
            long bits = Double.doubleToLongBits(resolution.getResX());
            hash = 37 * hash + (int) (bits ^ (bits >>> 32));
            bits = Double.doubleToLongBits(resolution.getResY());
            hash = 37 * hash + (int) (bits ^ (bits >>> 32));
        }
        hash = 37 * hash + (this.size == null ? 0 : this.size.hashCode());
        return hash;
    }

    /**
     * Calculates the crop size based on the source image dimension and additional crop factors.
     *
     * @param src the source image dimension.
     * @param cropFactorX the crop factor in X axis.
     * @param cropFactorY the crop factor in Y axis.
     * @return the crop size based on the source image dimension and additional crop factor.
     */
    public static ImageDimension calculateCropSize(ImageDimension src, double cropFactorX, double cropFactorY)
    {
        // The factor applies to the hundredths-of-mm size and is truncated toward zero; for
        // example, 2000 * 0.333 gives 666.
        int width = (int) (src.getWidthmm() * cropFactorX);
        int height = (int) (src.getHeightmm() * cropFactorY);
        return new ImageDimension(src.getResolution(), width, height);
    }

    /**
     * Calculates the crop size based on the source image dimension and additional crop factors.
     *
     * @param src the source image dimension.
     * @param width the width in mm.
     * @param height the height in mm.
     * @return the crop size based on the source image dimension and additional crop factor.
     */
    public static ImageDimension calculateCropSize(ImageDimension src, int width, int height)
    {
        // Width and height are in hundredths of a millimetre, and the resolution is rederived from
        // the rounded pixels.
        return new ImageDimension(src.getResolution(), width, height);
    }
    
    /**
     * Calculates the adjusted image size based on the source image dimension and the given new size. The size is
     * adjusted in a way that all image pixels fit the new size.
     * 
     * @param src the source image dimension.
     * @param newSize the new size.
     * @return the adjusted image size based on the source image dimension and the given new size.
     */
    public static ImageDimension calculateAdjustedSize(ImageDimension src, Dimension newSize)
    {
        // Picks the resolution at which every source pixel fits the new size. For example, 1200 px
        // into 10160 units (4 inches) gives 300 dpi.
        double resX = src.getWidthPixels() * 2540.0 / newSize.width;
        double resY = src.getHeightPixels() * 2540.0 / newSize.height;
        // newSize goes through the hundredths-of-mm constructor, so it is a physical size, not
        // pixels.
        return new ImageDimension(new Resolution(resX, resY), newSize.width, newSize.height);
    }

    /**
     * Calculates the image dimension by scaling the source image dimension.
     *
     * @param dim the source image dimension.
     * @param width the new width in pixels.
     * @param height the new height in pixels.
     * @return the image dimension by scaling the source image dimension.
     */
    public static ImageDimension calculateImageDimension(ImageDimension dim, int width, int height)
    {
        double currWidth = dim.getWidthPixels();
        double currHeight = dim.getHeightPixels();
        double currResX = dim.getResolution().getResX();
        double currResY = dim.getResolution().getResY();
        // Resolution scales with the pixel count so the physical size is kept. For example, 1000
        // px at 300 dpi resized to 500 px gives 150 dpi, still 3.33 inches.
        Resolution newResolution = new Resolution((currResX * width) / currWidth, (currResY * height) / currHeight);
        return new ImageDimension(newResolution, new Dimension(width, height));
    }

    /**
     * Calculates the imageDimension for a 90 degree rotated image.
     * @param dim the source dimension
     * @return the rotated dimension
     */
    public static ImageDimension calculateRotated90ImageDimension(ImageDimension dim)
    {
        double resX = dim.getResolution().getResX();
        double resY = dim.getResolution().getResY();
        int width = dim.getWidthPixels();
        int height = dim.getHeightPixels();
        // Both the resolution axes and the pixel axes are swapped, so the physical width and
        // height swap too.
        return new ImageDimension(new Resolution(resY, resX), new Dimension(height, width));
    }
}
