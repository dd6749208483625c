/*
 * Adds a label strip to a source image and works out the size that strip needs, leaving the layout
 * to SourceImageLabelFactory. getImage asks the factory for text annotations, renders them with
 * the JAI "Annotator" operation and wraps the result as a new source image. getLabeledSize and
 * getLabelSize turn the factory's padding into either the grown image size or the size of the
 * strip alone.
 */
package onyx.core.labels;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.core.padding.Padding;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageDimension;

public class ImageLabelUtil
{
    /**
     * Gets the image annotated by the label
     */
    public static ISourceImage getImage(ISourceImage source, ISourceLabel label)
    {
        Collection<Annotation> annotations = new ArrayList<Annotation>();
        // Zero padding means the annotation's position depends only on the label location, the
        // label distance and the source height, with no extra margin.
        annotations.addAll(SourceImageLabelFactory.getAnnotations(label, source.getSize(), new Padding(0, 0, 0, 0)));

        if(annotations.size() > 0)
        {
            ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
            pb.setSource(source.getPlanarImage(), 0);
            pb.setParameter("annotations", annotations);

            // The fill colour 255 is set only for RGB colour spaces; for any other colour space
            // the parameter is left at the operator's setting.
            if(source.getPlanarImage().getColorModel().getColorSpace() instanceof RGBColorSpace)
                pb.setParameter("fillcolor", new Number[]{255});


            PlanarImage result = JAI.create("Annotator", pb, CacheManager.getCacheHint("DEFAULT_CACHE"));

            // The new dimension keeps the source resolution but takes the pixel size of the
            // annotated result, which may differ from the source.
            ImageDimension resultSize = new ImageDimension(source.getResolution(), new Dimension(result.getWidth(), result.getHeight()));

            source = new JAISourceImage(result, resultSize);
        }

        return source;
    }

    /**
     * Gets the size of the image annotated by the label 
     */
    public static ImageDimension getLabeledSize(ImageDimension dimension, ISourceLabel label)
    {
        Padding labelPad = SourceImageLabelFactory.getPadding(label, dimension);
        // The source width and height, in the dimension's millimetre fields, grow by the padding
        // on each side, and calculateAdjustedSize rebuilds a dimension from that grown size.
        Dimension labeledSize = new Dimension(dimension.getWidthmm() + labelPad.getLeftPad() + labelPad.getRightPad(),
                dimension.getHeightmm() + labelPad.getTopPad() + labelPad.getBottomPad());

        return ImageDimension.calculateAdjustedSize(dimension, labeledSize);
    }

    public static Dimension getLabelSize(ImageDimension dimension, ISourceLabel label)
    {
        Padding labelPad = SourceImageLabelFactory.getPadding(label, dimension);
        // Only the padding totals are summed, without the image size, so the result is the size of
        // the label strip by itself.
        Dimension labelSize = new Dimension(labelPad.getLeftPad() + labelPad.getRightPad(), labelPad.getTopPad() + labelPad.getBottomPad());

        return labelSize;
    }
}
