package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

/**
 * Additive "RGBWAMY" color space: 7 components (red, green, blue, white, aqua, magenta,
 * yellow), 0..255 each, 255 being full light. It behaves as the subtractive space it inverts
 * to (R-C, G-M, B-Y, W-K, A-O, C-R, M-G, Y-B) fed with 255 minus each value.
 */
public class RGBWAMYColorSpace extends OnxColorSpace {

    public RGBWAMYColorSpace() {
        super(TYPE_RGBWAMY, 7);
    }

    @Override
    public float[] toRGB(float[] colorvalue) {
        // Every component scales the channels it covers: 0 blanks them and 255 leaves them
        // unchanged.
        float[] ret = { 1f, 1f, 1f };
        ret[0] *= colorvalue[0] / 255f;
        ret[1] *= colorvalue[1] / 255f;
        ret[2] *= colorvalue[2] / 255f;
        ret[0] *= colorvalue[3] / 255f;
        ret[1] *= colorvalue[3] / 255f;
        ret[2] *= colorvalue[3] / 255f;
        // Aqua keeps at least 40 percent green: at 0 the factor is (255 - 153) / 255 = 0.4.
        ret[1] *= (255f - 0.6f * (255f - colorvalue[4])) / 255f;
        ret[2] *= colorvalue[4] / 255f;
        ret[0] *= colorvalue[5] / 255f;
        ret[2] *= colorvalue[5] / 255f;
        // Yellow at 0 blanks red and green, leaving only blue.
        ret[0] *= colorvalue[6] / 255f;
        ret[1] *= colorvalue[6] / 255f;
        return ret;
    }

    @Override
    public float[] fromRGB(float[] rgbvalue) {
        float[] ret = new float[7];
        // RGB (0.5, 0.25, 0) has max 0.5 and gives 255, 127.5, 0, white 127.5 and 255 for the
        // rest, which toRGB maps back to the same RGB.
        float max = Math.max(rgbvalue[0], Math.max(rgbvalue[1], rgbvalue[2]));
        float k = 1f - max;
        // Black has max 0, so the division is skipped: primaries 255, white 0.
        float c = max > 0f ? 1f - rgbvalue[0] / max : 0f;
        float m = max > 0f ? 1f - rgbvalue[1] / max : 0f;
        float y = max > 0f ? 1f - rgbvalue[2] / max : 0f;
        ret[0] = 255f * (1f - c);
        ret[1] = 255f * (1f - m);
        ret[2] = 255f * (1f - y);
        ret[3] = 255f * (1f - k);
        ret[4] = 255f;
        ret[5] = 255f;
        ret[6] = 255f;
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
