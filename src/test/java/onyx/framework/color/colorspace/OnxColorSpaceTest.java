/*
 * Checks the conversions of the colour spaces returned by OnxColorSpace's factory methods against
 * known RGB results. It covers CMYK, CMYKO with an orange channel, an additive space built by
 * inverting CMYKO, a single K space, and a spot-only space. It also checks that OnxColor keeps the
 * components it was built with and reports the matching packed RGB value.
 */
package onyx.framework.color.colorspace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.awt.color.ColorSpace;

import org.junit.jupiter.api.Test;

class OnxColorSpaceTest
{
    /**
     * Tolerance for float comparisons; a round trip through fromRGB and toRGB need not give back
     * the exact same bits.
     */
    private static final float EPS = 1e-4f;

    @Test
    void colorSpacesFromTheirIdConvertAsTheirNamesSay()
    {
        ColorSpace cmyk = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYK);
        assertInstanceOf(CMYKColorSpace.class, cmyk);
        // toRGB takes components on a 0 to 255 scale here: full cyan alone gives (0, 1, 1), and
        // full K alone gives black.
        assertArrayEquals(new float[] { 0f, 1f, 1f }, cmyk.toRGB(new float[] { 255, 0, 0, 0 }), EPS);
        assertArrayEquals(new float[] { 0f, 0f, 0f }, cmyk.toRGB(new float[] { 0, 0, 0, 255 }), EPS);
        float[] rgb = { 0.2f, 0.6f, 0.4f };
        assertArrayEquals(rgb, cmyk.toRGB(cmyk.fromRGB(rgb)), EPS);

        // orange takes all of blue and 60 percent of green
        ColorSpace cmyko = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKO);
        assertArrayEquals(new float[] { 1f, 0.4f, 0f }, cmyko.toRGB(new float[] { 0, 0, 0, 0, 255 }), EPS);
        assertEquals("O", cmyko.getName(4));

        // an additive space is its inverse subtractive space fed with 255 minus each value
        ColorSpace rgbwa = OnxColorSpace.invertColorSpace(cmyko);
        assertInstanceOf(RGBWAColorSpace.class, rgbwa);
        // For each channel v, the inverted space must give the same RGB for 255 - v as CMYKO gives
        // for v. For example, 10 becomes 245 and 200 becomes 55.
        float[] v = { 10, 200, 30, 90, 120 };
        float[] inv = new float[v.length];
        for (int i = 0; i < v.length; i++)
            inv[i] = 255 - v[i];
        assertArrayEquals(cmyko.toRGB(v), rgbwa.toRGB(inv), EPS);

        ColorSpace k = OnxColorSpace.getCompatibleColorSpace(1, 0, 0, 0);
        assertInstanceOf(KColorSpace.class, k);
        // Half of 255 in the K channel gives a grey of 0.5 in each RGB channel.
        assertArrayEquals(new float[] { 0.5f, 0.5f, 0.5f }, k.toRGB(new float[] { 127.5f }), EPS);

        // spots only: a spot color space over the colorant-less space
        SpotColorSpace spots = (SpotColorSpace) OnxColorSpace.getCompatibleColorSpace(2, 2, 0, 0);
        assertInstanceOf(SpotOnlyColorSpace.class, spots.getBackingColorSpace());
        assertEquals(2, spots.getNumComponents());
    }

    @Test
    void onxColorKeepsItsComponentsAndShowsTheirRgb()
    {
        ColorSpace cmyk = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYK);
        // OnxColor is given components on a 0 to 1 scale, and full magenta packs to opaque
        // 0xFFFF00FF.
        OnxColor magenta = new OnxColor(cmyk, new float[] { 0f, 1f, 0f, 0f }, 1f);
        assertEquals(0xFFFF00FF, magenta.getRGB());
        assertArrayEquals(new float[] { 0f, 1f, 0f, 0f }, magenta.getColorComponents(cmyk, null), EPS);

        OnxColor red = new OnxColor(255, 0, 0);
        assertArrayEquals(new float[] { 0f, 1f, 1f, 0f }, red.getColorComponents(cmyk, null), EPS);
    }
}
