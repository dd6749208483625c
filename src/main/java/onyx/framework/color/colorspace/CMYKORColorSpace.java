/*
 * Converts a six-channel value in C, M, Y, K, O, R order, each read as 0..255, to RGB in 0..1.
 * Each share multiplies the relevant inverted inks, and K is applied last. The other three
 * conversions return new zero-filled arrays with three or six entries.
 */
package onyx.framework.color.colorspace;

public class CMYKORColorSpace extends OnxColorSpace {

    public CMYKORColorSpace() {
        super(2028, 6);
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

        // Red depends only on cyan, then K.
        ret[0] = C255;
        // Orange cuts green by 60% of its raw amount. Example: orange 255, M=0, R=0 gives
        // 255*102*255/65025 = 102 before K.
        ret[1] = (M255 * (255 - ((255 - O) * 0.60f))) * R / (255f * 255f);
        // These values stay in 0..255 until the K step below.
        ret[2] = Y255 * O * R / (255f * 255f);
        // dividing K by 255*255 also normalizes the result to 0..1
        ret[0] *= K255 / 65025f;
        ret[1] *= K255 / 65025f;
        ret[2] *= K255 / 65025f;
        return ret;
    }

    @Override
    public float[] fromRGB(float[] rgbvalue) {
        float[] ret = new float[6];
        return ret;
    }

    @Override
    public float[] toCIEXYZ(float[] colorvalue) {
        float[] ret = new float[3];
        return ret;
    }

    @Override
    public float[] fromCIEXYZ(float[] colorvalue) {
        float[] ret = new float[6];
        return ret;
    }

}
