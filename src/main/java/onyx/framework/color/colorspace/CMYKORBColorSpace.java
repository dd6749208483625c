/*
 * Converts a seven-channel value in C, M, Y, K, O, R, B order, each read as 0..255, to RGB in
 * 0..1. Each RGB share is a product of the relevant inverted inks, and K is applied last. The
 * other three conversions return new zero-filled arrays with three or seven entries.
 */
package onyx.framework.color.colorspace;

/**
 * Realization of OnxColorSpace for "CMYORB" color space
 */
public class CMYKORBColorSpace extends OnxColorSpace {

    public CMYKORBColorSpace() {
        super(2026, 7);
    }

    @Override
    public float[] toRGB(float[] colorvalue) {
        float[] ret = new float[3];
        float C255 = 255f - colorvalue[0];
        float M255 = 255f - colorvalue[1];
        float Y255 = 255f - colorvalue[2];
        float K255 = 255f - colorvalue[3];
        float O = 255f - colorvalue[4];
        float R = 255f - colorvalue[5];
        float B = 255f - colorvalue[6];

        // These three lines give 0..255 values, and the K step below scales them into 0..1, so
        // these lines must run before it.
        ret[0] = C255 * B / 255f;
        // 255 - O is the raw orange ink, and it takes away 60% of its amount. Orange 255 leaves a
        // factor of 102, so green keeps 40% before B, R and K.
        ret[1] = (M255 * (255 - ((255 - O) * 60f / 100f))) * B * R / (255f * 255f * 255f);
        // 255 * 255 is int math giving 65025, which does not overflow.
        ret[2] = Y255 * O * R / (255 * 255);
        // dividing K by 255*255 also normalizes the result to 0..1
        ret[0] *= K255 / 65025f;
        ret[1] *= K255 / 65025f;
        ret[2] *= K255 / 65025f;
        return ret;
    }

    @Override
    public float[] fromRGB(float[] rgbvalue) {
        float[] ret = new float[7];
        return ret;
    }

    @Override
    public float[] toCIEXYZ(float[] colorvalue) {
        float[] ret = new float[3];
        return ret;
    }

    @Override
    public float[] fromCIEXYZ(float[] colorvalue) {
        float[] ret = new float[7];
        return ret;
    }

}
