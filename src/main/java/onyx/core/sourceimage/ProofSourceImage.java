/*
 * Wraps a source image so that its planar image carries the proof string drawn over it as faint
 * gray text, while SourceImageDecorator forwards the other members. Each call to getPlanarImage
 * builds a new Annotator operation over the wrapped image. The decorator's millimetre crop goes
 * through getPlanarImage, so crops include the overlay. getBufferedImage is forwarded straight to
 * the wrapped image and does not show it.
 */
package onyx.core.sourceimage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.utils.FontUtil;

public class ProofSourceImage extends SourceImageDecorator {

    private String proofString;

    public ProofSourceImage(ISourceImage sourceImage, String proof) {
        super(sourceImage);
        this.proofString = proof;
    }

    public ProofSourceImage(ISourceImage sourceImage, String proof, RenderingHints hints) {
        super(sourceImage, hints);
        this.proofString = proof;
    }

    @Override
    public PlanarImage getPlanarImage() {

        List<TextAnnotation> annotations = new ArrayList<TextAnnotation>();
        PlanarImage sourceImage = super.getSourceImage().getPlanarImage();

        // fit the system font to the image size and the proof text
        Font lucida = FontUtil.getSystemFont();
        // The font is sized from the wrapped image's pixel size and resolution so that the proof
        // string fits; lucida is only the base font handed in.
        Font systemFont = FontUtil.getFont(new Dimension(sourceImage.getWidth(),sourceImage.getHeight()),super.getSourceImage().getResolution(), lucida, new String[]{proofString});
        // Alpha 64 of 255 leaves the gray text about one quarter opaque, and the annotation covers
        // the whole source bounds.
        annotations.add(TextAnnotation.createTextAnnotation(proofString, sourceImage.getBounds(), systemFont, new Color(192, 192, 192, 64), true));

        // only use the annotations op for the overlay drawing op
        ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
        pb.setSource(sourceImage, 0);
        pb.setParameter("annotations", annotations);
        pb.setParameter("size", new Dimension(sourceImage.getWidth(), sourceImage.getHeight()));

        return JAI.create("Annotator", pb, CacheManager.getCacheHint("DEFAULT_CACHE"));
    }
}
