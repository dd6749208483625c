package onyx.core.sourceimage;

import java.awt.Dimension;
import java.awt.RenderingHints;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;

/**
 * Helpers on source images.
 */
public class SourceImageUtil {

    private SourceImageUtil() {
    }

    /**
     * Scales the image uniformly to fit within maxWidth x maxHeight pixels. The size in mm stays,
     * so the resolution drops with the pixel count.
     */
    public static ISourceImage scale(ISourceImage image, int maxWidth, int maxHeight, Interpolation interpolation,
            RenderingHints hints) {
        PlanarImage scaled = JAICreator.createScaleOp(image.getPlanarImage(), new Dimension(maxWidth, maxHeight),
                interpolation, hints);
        // The size is rebuilt from the scaled pixel count so the mm stay the same. Example: 2000
        // px at 200 becomes 1000 px at 100.
        ImageDimension size = ImageDimension.calculateImageDimension(image.getSize(), scaled.getWidth(),
                scaled.getHeight());
        // The cut file is passed on unchanged, because the size in mm did not change.
        return new JAISourceImage(scaled, size, image.getCutFile());
    }
}
