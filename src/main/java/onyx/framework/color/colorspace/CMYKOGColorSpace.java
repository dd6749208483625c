package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

/**
 * Subtractive "CMYKOG" color space: 6 components (cyan, magenta, yellow, black, orange,
 * green), 0..255 each, 255 being full ink. Each ink filters the RGB channels it absorbs
 * (orange takes 60 percent of green); black generation on conversion from RGB, extra inks left
 * at 0.
 */
public class CMYKOGColorSpace extends OnxColorSpace {

    public CMYKOGColorSpace() {
        super(TYPE_CMYKOG, 6);
    }

    @Override
    public float[] toRGB(float[] colorvalue) {
        float[] ret = { 1f, 1f, 1f };
        ret[0] *= (255f - colorvalue[0]) / 255f;
        ret[1] *= (255f - colorvalue[1]) / 255f;
        ret[2] *= (255f - colorvalue[2]) / 255f;
        ret[0] *= (255f - colorvalue[3]) / 255f;
        ret[1] *= (255f - colorvalue[3]) / 255f;
        ret[2] *= (255f - colorvalue[3]) / 255f;
        // Orange takes 60 percent of green and all of blue: at 255, green keeps 0.4 and blue 0.
        ret[1] *= (255f - 0.6f * colorvalue[4]) / 255f;
        ret[2] *= (255f - colorvalue[4]) / 255f;
        // Green ink absorbs red and blue.
        ret[0] *= (255f - colorvalue[5]) / 255f;
        ret[2] *= (255f - colorvalue[5]) / 255f;
        return ret;
    }

    @Override
    public float[] fromRGB(float[] rgbvalue) {
        float[] ret = new float[6];
        // Black generation: rgb (0.5, 0.25, 0) gives k 127.5, c 0, m 127.5, y 255. Orange and
        // green stay 0 from the new array.
        float max = Math.max(rgbvalue[0], Math.max(rgbvalue[1], rgbvalue[2]));
        float k = 1f - max;
        // Pure black has max 0; the guard gives c, m, y 0 and k 255 instead of dividing by zero.
        float c = max > 0f ? 1f - rgbvalue[0] / max : 0f;
        float m = max > 0f ? 1f - rgbvalue[1] / max : 0f;
        float y = max > 0f ? 1f - rgbvalue[2] / max : 0f;
        ret[0] = 255f * c;
        ret[1] = 255f * m;
        ret[2] = 255f * y;
        ret[3] = 255f * k;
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
