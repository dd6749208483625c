package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

/**
 * Additive "RGB" color space: 3 components (red, green, blue), 0..255 each, 255 being full
 * light. It behaves as the subtractive space it inverts to (R-C, G-M, B-Y, W-K, A-O, C-R, M-G,
 * Y-B) fed with 255 minus each value.
 */
public class RGBColorSpace extends OnxColorSpace {

    public RGBColorSpace() {
        super(TYPE_RGB, 3);
    }

    @Override
    public float[] toRGB(float[] colorvalue) {
        float[] ret = { 1f, 1f, 1f };
        // Additive: each component is its channel's share of full light, so 255 gives 1 and 127.5
        // gives 0.5.
        ret[0] *= colorvalue[0] / 255f;
        ret[1] *= colorvalue[1] / 255f;
        ret[2] *= colorvalue[2] / 255f;
        return ret;
    }

    @Override
    public float[] fromRGB(float[] rgbvalue) {
        float[] ret = new float[3];
        // Going through c, m, y and back leaves 255 times each channel, the exact inverse of
        // toRGB.
        float c = 1f - rgbvalue[0];
        float m = 1f - rgbvalue[1];
        float y = 1f - rgbvalue[2];
        ret[0] = 255f * (1f - c);
        ret[1] = 255f * (1f - m);
        ret[2] = 255f * (1f - y);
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
