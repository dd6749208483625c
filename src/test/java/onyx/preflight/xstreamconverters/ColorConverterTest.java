package onyx.preflight.xstreamconverters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.color.ColorSpace;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;

import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.colorspace.OnxColorSpace;

/**
 * Saved jobs and presets keep their colours (mark colours, colour replacements) through
 * ColorConverter: an ink colour comes back in its own colour space, a plain colour as sRGB.
 */
class ColorConverterTest
{
    private static XStream xstream()
    {
        XStream xs = new XStream();
        // XStream refuses to read types outside its allow list; these wildcards admit the onyx
        // colour spaces and java.awt.Color.
        xs.allowTypesByWildcard(new String[] { "onyx.**", "java.awt.**" });
        xs.registerConverter(new ColorConverter());
        return xs;
    }

    @Test
    void inkAndPlainColoursComeBackAsSaved()
    {
        ColorSpace cmyko = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKO);
        OnxColor orange = new OnxColor(cmyko, new float[] { 0f, 0.5f, 1f, 0f, 0.75f }, 1f);
        Color read = (Color) xstream().fromXML(xstream().toXML(orange));
        // The colour space must come back as the very instance getInstance hands out, not as an
        // equal copy.
        assertSame(cmyko, read.getColorSpace());
        assertArrayEquals(orange.getComponents(null), read.getComponents(null), 1e-6f);

        Color red = new Color(255, 0, 0, 128);
        Color readRed = (Color) xstream().fromXML(xstream().toXML(red));
        // getRGB packs alpha with the colour, so the alpha of 128 must survive the round trip too.
        assertEquals(red.getRGB(), readRed.getRGB());
    }
}
