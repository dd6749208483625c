package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

/**
 * Subtractive "CMY" color space: 3 components (cyan, magenta, yellow), 0..255 each, 255 being
 * full ink. Each ink filters the RGB channels it absorbs (orange takes 60 percent of green);
 * black generation on conversion from RGB, extra inks left at 0.
 */
public class CMYColorSpace extends OnxColorSpace {

    /**
     * Starts from white; each ink scales down the channel it absorbs, so 255 cyan leaves red at 0
     * and 0 cyan leaves it whole.
     */
    public CMYColorSpace() {
        super(TYPE_CMY, 3);
    }

    @Override
    public float[] toRGB(float[] colorvalue) {
        float[] ret = { 1f, 1f, 1f };
        ret[0] *= (255f - colorvalue[0]) / 255f;
        ret[1] *= (255f - colorvalue[1]) / 255f;
        ret[2] *= (255f - colorvalue[2]) / 255f;
        return ret;
    }

    @Override
    public float[] fromRGB(float[] rgbvalue) {
        float[] ret = new float[3];
        // No black is generated here: white (1, 1, 1) gives 0, 0, 0 and black gives 255 each, the
        // exact inverse of toRGB.
        float c = 1f - rgbvalue[0];
        float m = 1f - rgbvalue[1];
        float y = 1f - rgbvalue[2];
        ret[0] = 255f * c;
        ret[1] = 255f * m;
        ret[2] = 255f * y;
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
