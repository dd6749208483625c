/*
 * Places a user-supplied mark image at each of the four corners of an image, either fully outside
 * each corner or centered on it, and optionally mirrored so each copy faces its own corner. The
 * first getAnnotations scales the stored image from its own resolution to either the print
 * resolution or the zoomed screen resolution. The second places the copies using markSize, and
 * getPadding reserves matching space. The image and print resolution are transient, so readResolve
 * restores them after deserialization by matching against registered marks; equals and hashCode
 * leave both out so that this match works.
 */
package onyx.core.marks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Collection;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.TransposeDescriptor;
import javax.media.jai.operator.TransposeType;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * This factory creates 4 crop marks on top of each corner of the printable area. The marks
 * are images and selected by the user from any available location.<br><br>
 *
 */
public class CustomCropMarkFactory implements ISourceImageMarkFactory, ISourceMarkFactory
{
    enum Corner
    {
        TOPLEFT, TOPRIGHT, BOTTOMRIGHT, BOTTOMLEFT;
    }

    public CustomCropMarkFactory()
    {
        // Defaults are an empty description and path, no image, zero size and resolution, not
        // centered, mirrored and not resized. With no image, getAnnotations returns an empty list
        // and getPadding returns zeros.
        this("", null, "", new Dimension(0, 0), new Resolution(0.0, 0.0), false, true, false);
    }

    public CustomCropMarkFactory(String description, PlanarImage markImage, String path, Dimension mSize,
                Resolution res, boolean isCentered, boolean isMirrored, boolean getResized)
    {
        this.description = description;
        this.markImage = markImage;
        this.path = path;
        markSize = mSize;
        resolution = res;
        this.isCentered = isCentered;
        this.isMirrored = isMirrored;
        isResized = getResized;
    }

    public Object readResolve()
    {
        // Field initializers don't run for deserialized objects, so without this reset the
        // transient printRes would be null.
        printRes = Resolution.getScreenResolution();

        // the image is transient, so take it from the matching registered mark
        for (ISourceMarkFactory s: CustomMarkProvider.getAllCustomMarks())
        {
            // If no registered mark is equal, markImage stays null and this mark draws nothing. If
            // several are equal, the last one's image wins because the loop does not stop.
            if (s instanceof CustomCropMarkFactory && s.equals(this))
                setImage(((CustomCropMarkFactory) s).getImage());
        }

        return this;
    }

    public void setDescription(String s)
    {
        description = s;
    }

    public String toString()
    {
        return description;
    }

    public void setIsCentered(boolean b)
    {
        isCentered = b;
    }

    public boolean isCentered()
    {
        return isCentered;
    }

    public void setIsMirrored(boolean b)
    {
        isMirrored = b;
    }

    public boolean isMirrored()
    {
        return isMirrored;
    }

    public boolean hasImage()
    {
        return markImage != null;
    }

    public void setImage(PlanarImage img)
    {
        markImage = img;
    }

    public PlanarImage getImage()
    {
        return markImage;
    }

    public void setPath(String s)
    {
        path = s;
    }

    public String getPath()
    {
        return path;
    }

    public void setMarkSize(Dimension mSize)
    {
        markSize = mSize;
    }

    public Dimension getMarkSize()
    {
        return markSize;
    }

    public void setResolution(Resolution res)
    {
        resolution = res;
    }

    public Resolution getResolution()
    {
        return resolution;
    }

    public void setResized(boolean b)
    {
        isResized = b;
    }

    public boolean getResized()
    {
        return isResized;
    }

    public void setPrintResolution(Resolution res)
    {
        printRes = res;
    }

    public Collection<Annotation> getAnnotations(ImageDimension d, OverlapMarkInfo info, Padding p, 
            boolean forPrint, double zoomLevel)
    {
        if (markImage == null) return new ArrayList<Annotation>();

        // Screen output uses the screen resolution scaled by zoomLevel on both axes. Print output
        // uses printRes, which is the screen resolution unless setPrintResolution changed it.
        Resolution curRes = Resolution.getScreenResolution().getScaledInstance(zoomLevel, zoomLevel);
        Resolution toRes = forPrint ? printRes : curRes;
        PlanarImage img = JAICreator.createScaleOp(markImage, resolution, toRes, null, null);
        return getAnnotations(d, img, isCentered, p);
    }

    public Collection<Annotation> getAnnotations(ImageDimension d, PlanarImage img, boolean isCentered, Padding p)
    {
        ArrayList<Annotation> a = new ArrayList<Annotation>();
        Resolution res = d.getResolution();

        if (img == null) return a;

        // By default the origin leaves room for one whole mark, or half a mark when centered. It
        // grows to the caller's pad if that is larger.
        int w = markSize.width, h = markSize.height, leftPad = 0, topPad = 0;
        Point p1;
        PlanarImage i;

        if (isCentered)
        {
            leftPad = w / 2;
            topPad = h / 2;
        }
        else
        {
            leftPad = w;
            topPad = h;
        }

        if (p.getLeftPad() > leftPad) leftPad = p.getLeftPad();
        if (p.getTopPad() > topPad) topPad = p.getTopPad();

        // Draw top left image
        i = getImage(img, Corner.TOPLEFT);

        // Non-centered marks end at the image corner, while centered marks put their middle on it.
        // Example: markSize 10x10, not centered, image width 100 and caller pad 20 give an origin
        // x of 20. The top-left mark then starts at 10 and the top-right one at 120.
        if (isCentered) p1 = new Point(leftPad - w / 2, topPad - h / 2);
        else
            p1 = new Point(leftPad - w, topPad - h);

        a.add(getAnnotation(i, res.mm2Pixels(p1)));

        // Top right corner
        i = getImage(img, Corner.TOPRIGHT);

        if (isCentered) p1 = new Point(leftPad + d.getWidthmm() - w / 2, topPad - h / 2);
        else
            p1 = new Point(leftPad + d.getWidthmm(), topPad - h);

        a.add(getAnnotation(i, res.mm2Pixels(p1)));

        // Bottom right corner
        i = getImage(img, Corner.BOTTOMRIGHT);

        if (isCentered) p1 = new Point(leftPad + d.getWidthmm() - w / 2, topPad + d.getHeightmm() - h / 2);
        else
            p1 = new Point(leftPad + d.getWidthmm(), topPad + d.getHeightmm());

        a.add(getAnnotation(i, res.mm2Pixels(p1)));

        // Bottom left corner
        i = getImage(img, Corner.BOTTOMLEFT);

        if (isCentered) p1 = new Point(leftPad - w / 2, topPad + d.getHeightmm() - h / 2);
        else
            p1 = new Point(leftPad - w, topPad + d.getHeightmm());

        a.add(getAnnotation(i, res.mm2Pixels(p1)));

        return a;
    }

    public Padding getPadding(Resolution res, boolean forPrint)
    {
        if (markImage == null) return new Padding(0, 0, 0, 0);

        int w = markSize.width, h = markSize.height;

        // The first two values come from the height and the last two from the width. Centered
        // halves are rounded up because placement subtracts w/2 rounded down, so a right or bottom
        // mark reaches ceil(w/2) past the image edge. For w 7 it starts 3 before the edge and ends
        // 4 after it.
        if (!isCentered) return new Padding(h, h, w, w);
        else
            return new Padding((int) Math.ceil(((double) h) / 2), (int) Math.ceil(((double) h) / 2),
                (int) Math.ceil(((double) w) / 2), (int) Math.ceil(((double) w) / 2));
    }

    protected PlanarImage getImage(PlanarImage i, Corner c)
    {
        // Without mirroring, every corner uses the same image. With mirroring, the top-left copy
        // stays as it is and the others are flipped, so each is a reflection of it toward its own
        // corner.
        if (!isMirrored) return i;

        ParameterBlock param;
        TransposeType t;

        switch (c)
        {
            case TOPLEFT:
                return i;

            case TOPRIGHT:
                t = TransposeDescriptor.FLIP_HORIZONTAL;

                break;

            case BOTTOMRIGHT:
                t = TransposeDescriptor.ROTATE_180;

                break;

            case BOTTOMLEFT:
                t = TransposeDescriptor.FLIP_VERTICAL;

                break;

            default:
                return i;
        }

        param = new ParameterBlock();
        param.addSource(i);
        param.add(t);

        // JAI builds a new transposed image from the source on each call; the source image itself
        // is left unchanged.
        return JAI.create("transpose", param);
    }

    protected static Annotation getAnnotation(PlanarImage img, Point p)
    {
        return new ImageAnnotation(img, p.x, p.y);
    }

    public void setMarkColor(Color color) {
        //not used here
    }

    @Override
    public CustomCropMarkFactory clone()
    {
        try
        {
            // Object.clone copies fields shallowly, so the mutable Dimension and the Resolutions
            // are cloned here. The image reference stays shared with the copy.
            CustomCropMarkFactory m = (CustomCropMarkFactory) super.clone();
            m.markSize = markSize == null ? null : (Dimension) markSize.clone();
            m.resolution = resolution == null ? null : resolution.clone();
            m.printRes = printRes == null ? null : printRes.clone();

            return m;
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    /**
     * Compares the flags, description, size, resolution and path only. The image and printRes are
     * left out, which lets readResolve find the registered twin of a deserialized mark.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomCropMarkFactory that = (CustomCropMarkFactory) o;

        if (isCentered != that.isCentered) return false;
        if (isMirrored != that.isMirrored) return false;
        if (isResized != that.isResized) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (markSize != null ? !markSize.equals(that.markSize) : that.markSize != null) return false;
        if (resolution != null ? !resolution.equals(that.resolution) : that.resolution != null) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;

        return true;
    }

    /**
     * Uses the same fields as equals, so equal marks hash alike.
     */
    public int hashCode()
    {
        int result;
        result = (description != null ? description.hashCode() : 0);
        result = 31 * result + (isCentered ? 1 : 0);
        result = 31 * result + (isMirrored ? 1 : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (markSize != null ? markSize.hashCode() : 0);
        result = 31 * result + (resolution != null ? resolution.hashCode() : 0);
        result = 31 * result + (isResized ? 1 : 0);

        return result;
    }

    private boolean isCentered;
    private boolean isMirrored;
    private String description;
    private String path;
    /**
     * Mark width and height in the same units as the image's getWidthmm and getHeightmm. They are
     * used for placement and padding, not to size the drawn image.
     */
    private Dimension markSize;
    /**
     * Passed to createScaleOp alongside the target resolution when the mark image is scaled.
     */
    private Resolution resolution;
    private transient PlanarImage markImage;
    private boolean isResized;
    private transient Resolution printRes = Resolution.getScreenResolution();
}
