package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

/**
 * Color space with no process colorants, used as the backing space of a SpotColorSpace when a
 * device prints spot colors only. With nothing to lay down, every value is white.
 */
public class SpotOnlyColorSpace extends OnxColorSpace {

    public SpotOnlyColorSpace() {
        super(TYPE_SPOT, 0);
    }

    @Override
    public float[] toRGB(float[] colorvalue) {
        // Always white, whatever the input, since no process colorant can darken it.
        return new float[] { 1f, 1f, 1f };
    }

    @Override
    public float[] fromRGB(float[] rgbvalue) {
        // Empty, matching the zero components this space declares.
        return new float[0];
    }

    @Override
    public float[] toCIEXYZ(float[] colorvalue) {
        return ColorSpace.getInstance(ColorSpace.CS_sRGB).toCIEXYZ(toRGB(colorvalue));
    }

    @Override
    public float[] fromCIEXYZ(float[] colorvalue) {
        return new float[0];
    }
}
