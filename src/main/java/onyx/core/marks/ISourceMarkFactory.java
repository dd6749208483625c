package onyx.core.marks;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * A mark factory yields the annotations drawn around one source image and the padding that must be
 * reserved for them; it is cloned when a copy is needed.
 */
public interface ISourceMarkFactory extends Cloneable
{
    /**
     * Returns the annotations for the source marks of the source
     * with the given image dimension.
     *
     * @param dimension
     * @param info
     * @param padding
     * @param pIsFrontside
     * @param textSize Font Size.
     * @return the annotations for the source marks of the source.
     */
    public Collection<Annotation> getAnnotations(ImageDimension dimension, OverlapMarkInfo info, Padding padding, boolean pIsFrontside, double textSize);

    /**
     * Returns Padding for the source-marks of this SourceMarkFactory
     * that can be drawn next to a source image.
     *
     * This padding must be the same for a source no matter what information
     * the SourceMarkinfo has about the source!!!
     *
     * @param resolution image resolution
     * @param isfrontside
     *
     * @return the padding for the source marks of this factory (which must
     * not be null)
     */
    public Padding getPadding(Resolution resolution, boolean isfrontside);

    public void setMarkColor(Color color);

    public ISourceMarkFactory clone();

    public class Factory
    {
        /**
         * Returns a fresh list with new instances on each call, so callers may modify or
         * reconfigure them without affecting other lists.
         */
        public static ArrayList<ISourceMarkFactory> getToolComboMarks()
        {
            ArrayList<ISourceMarkFactory> list = new ArrayList<ISourceMarkFactory>();
            list.add(new CropSourceMarkFactory());
            list.add(new RegistrationSourceMarkFactory());
            list.add(new OutlineSourceMarkFactory());
            return list;
        }

        /**
         * The first three entries match getToolComboMarks in the same order.
         */
        public static ArrayList<ISourceMarkFactory> getAllMarks()
        {
            ArrayList<ISourceMarkFactory> list = new ArrayList<ISourceMarkFactory>();
            list.add(new CropSourceMarkFactory());
            list.add(new RegistrationSourceMarkFactory());
            list.add(new OutlineSourceMarkFactory());
            list.add(new BasicSourceMarkFactory());
            list.add(new TileDottedOverlapMarkFactory());
            list.add(new ZeroLineTileMarkFactory());
            return list;
        }

        /**
         * Combines the padding of all given factories with maxPadding, so each side is the largest
         * any factory needs. A null or empty collection yields zero padding on every side.
         */
        public static Padding getPadding(Collection<ISourceMarkFactory> pMarks, Resolution resolution, boolean isfrontside)
        {
            Padding padding = new Padding(0, 0, 0, 0);
            if (pMarks != null)
            {
                for (ISourceMarkFactory mark : pMarks)
                {
                    padding = padding.maxPadding(mark.getPadding(resolution, isfrontside));
                }
            }
            return padding;
        }

    }
}
