/*
 * Replaces each sample of the wrapped image that falls within one range with the range's low end,
 * using the same range in every band.
 */
package onyx.core.sourceimage;

import java.awt.RenderingHints;
import java.util.Arrays;

import javax.media.jai.PlanarImage;

import onyx.framework.utils.JAICreator;

/**
 * Sets every sample of the wrapped image that lies between low and high (inclusive) to low, in
 * every band.
 */
public class ThresholdSourceImage extends SourceImageDecorator {

    private final double low;
    private final double high;

    public ThresholdSourceImage(ISourceImage sourceImage, double low, double high) {
        this(sourceImage, low, high, null);
    }

    public ThresholdSourceImage(ISourceImage sourceImage, double low, double high, RenderingHints hints) {
        super(sourceImage, hints);
        this.low = low;
        this.high = high;
    }

    @Override
    public PlanarImage getPlanarImage() {
        PlanarImage image = super.getPlanarImage();
        if (image == null) {
            return null;
        }
        // The threshold takes one bound per band, so low and high are repeated for every band;
        // with low 10 and high 20, a sample of 15 becomes 10 and a sample of 25 stays.
        int bands = image.getSampleModel().getNumBands();
        double[] lows = new double[bands];
        double[] highs = new double[bands];
        Arrays.fill(lows, low);
        Arrays.fill(highs, high);
        // lows serves as both the lower bound and the replacement value.
        return JAICreator.createThreshold(image, lows, highs, lows, getRenderingHints());
    }
}
