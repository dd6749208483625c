package onyx.core.marks;

import java.util.Collection;

import javax.media.jai.PlanarImage;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageDimension;

/**
 * A mark factory whose marks are images placed at the corners of the source image.
 */
public interface ISourceImageMarkFactory
{
    /**
     * The mark image placed around an image of the given dimension; centred on the corners or
     * outside them.
     */
    Collection<Annotation> getAnnotations(ImageDimension dimension, PlanarImage markImage, boolean isCentered,
            Padding padding);
}
