package onyx.core.labels;

import onyx.core.padding.Padding;
import onyx.core.source.ISourceTile;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageDimension;

/**
 * A text label laid around the tiles of a source.
 */
public interface ITextSourceLabel
{
    /**
     * Narrows Object.clone to this type and makes it public on the interface, so callers need no
     * cast.
     */
    ITextSourceLabel clone();

    /** The label as an annotation on an image of the given size, for the tile, offset by the padding. */
    Annotation getAnnotation(ImageDimension dimension, ISourceTile tile, Padding padding);

    /** The room the label takes around an image of the given size. */
    Padding getPadding(ImageDimension dimension, ISourceTile tile);
}
