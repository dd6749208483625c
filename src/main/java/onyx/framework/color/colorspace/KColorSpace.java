/*
 * Converts one black-ink value to and from RGB: toRGB darkens white by the ink fraction, fromRGB
 * turns luminance into ink, and the CIEXYZ methods pass through sRGB using these two.
 */
package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

/**
 * Grayscale "K" color space: one black component, 0..255, 255 being full ink.
 */
public class KColorSpace extends OnxColorSpace {

    public KColorSpace() {
        super(TYPE_K, 1);
    }

    @Override
    public float[] toRGB(float[] colorvalue) {
        float[] ret = { 1f, 1f, 1f };
        // Ink 0 leaves 1 (white) and ink 255 gives 0 (black); all three channels get the same
        // factor.
        ret[0] *= (255f - colorvalue[0]) / 255f;
        ret[1] *= (255f - colorvalue[0]) / 255f;
        ret[2] *= (255f - colorvalue[0]) / 255f;
        return ret;
    }

    @Override
    public float[] fromRGB(float[] rgbvalue) {
        float[] ret = new float[1];
        // Rec. 709 luminance
        float l = 0.2125f * rgbvalue[0] + 0.7154f * rgbvalue[1] + 0.0721f * rgbvalue[2];
        // The weights sum to 1, so white needs no ink; mid-gray 0.5 gives 127.5.
        ret[0] = 255f * (1f - l);
        return ret;
    }

    @Override
    public float[] toCIEXYZ(float[] colorvalue) {
        return ColorSpace.getInstance(ColorSpace.CS_sRGB).toCIEXYZ(toRGB(colorvalue));
    }

    @Override
    public float[] fromCIEXYZ(float[] colorvalue) {
        return fromRGB(ColorSpace.getInstance(ColorSpace.CS_sRGB).fromCIEXYZ(colorvalue));
    }
}
