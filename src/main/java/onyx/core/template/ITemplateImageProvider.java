package onyx.core.template;

import java.awt.Rectangle;

import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Renders the image that fills the cells of an image template.
 */
public interface ITemplateImageProvider {

    ImageDimension getSize();

    /**
     * Gives the image for one area of the template, rendered at the given resolution.
     */
    ISourceImage createRendering(SourceRenderHint hint, Resolution resolution, Rectangle area);
}
