/*
 * Converts a five-channel value in C, M, Y, K, B order, each read as 0..255, to RGB in 0..1. Each
 * channel is inverted and the inverted shares are multiplied together. The other three conversions
 * return new zero-filled arrays with three or five entries.
 */
package onyx.framework.color.colorspace;

/**
 * Realization of OnxColorSpace for "CMYB" color space
 */
public class CMYKBColorSpace extends OnxColorSpace {

    public CMYKBColorSpace() {
        super(2022, 5);
    }

    @Override
    public float[] toRGB(float[] colorvalue) {
        float[] ret = new float[3];
        // Each ink is inverted so that 0 ink gives 255 light. Example: C=0, B=0, K=0 gives red =
        // (255*255/255) * (255/65025) = 1.0.
        float C255 = 255f - colorvalue[0];
        float M255 = 255f - colorvalue[1];
        float Y255 = 255f - colorvalue[2];
        float K255 = 255f - colorvalue[3];
        float B255 = 255f - colorvalue[4];

        // dividing K by 255*255 also normalizes the result to 0..1
        ret[0] = (C255 * B255 / 255) * (K255 / 65025f);
        ret[1] = (M255 * B255 / 255) * (K255 / 65025f);
        // Blue leaves B out, so B=255 zeroes only red and green.
        ret[2] = Y255 * (K255 / 65025f);
        return ret;
    }

    @Override
    public float[] fromRGB(float[] rgbvalue) {
        float[] ret = new float[5];
        return ret;
    }

    @Override
    public float[] toCIEXYZ(float[] colorvalue) {
        float[] ret = new float[3];
        return ret;
    }

    @Override
    public float[] fromCIEXYZ(float[] colorvalue) {
        float[] ret = new float[5];
        return ret;
    }

}
