/*
 * Converts a six-channel value in C, M, Y, K, R, G order, each read as 0..255, to RGB in 0..1.
 * Each share multiplies the relevant inverted inks, and K is applied last. The other three
 * conversions return new zero-filled arrays with three or six entries.
 */
package onyx.framework.color.colorspace;

public class CMYKRGColorSpace extends OnxColorSpace {

    public CMYKRGColorSpace() {
        super(2020, 6);
    }

    @Override
    public float[] toRGB(float[] colorvalue) {
        float[] ret = new float[3];
        float C255 = 255f - colorvalue[0];
        float M255 = 255f - colorvalue[1];
        float Y255 = 255f - colorvalue[2];
        float K255 = 255f - colorvalue[3];
        float R = 255f - colorvalue[4];
        float G = 255f - colorvalue[5];

        // G darkens red, R darkens green, and both darken blue.
        ret[0] = C255 * G / 255f;
        ret[1] = M255 * R / 255f;
        // Example: R=255 zeroes green and blue, and red then depends only on C, G and K.
        ret[2] = Y255 * R * G / (255 * 255);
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
