package onyx.core.source.colormanagement;

import java.awt.Color;

/**
 * One colour correction step of a chain: the kind of correction (type), the tonal range it works
 * on (mode: 1 shadows, 2 midtones, 3 highlights, anything else the whole range) and its strength
 * (step, in 0..255 levels, in percent for contrast and saturation, in degrees for hue).
 * <p>
 * Types: 0 more red, 1 more yellow, 2 more green, 3 more cyan, 4 more blue, 5 more magenta,
 * 6 darker, 7 lighter, 8 less contrast, 9 more contrast, 10 desaturate, 11 saturate, 12 more
 * hue, 13 less hue.
 */
public class ColorCorrectionCommand
{
    private final int type;
    private final int mode;
    private final int step;

    public ColorCorrectionCommand(int type, int mode, int step)
    {
        this.type = type;
        this.mode = mode;
        this.step = step;
    }

    public int getType()
    {
        return type;
    }

    public int getMode()
    {
        return mode;
    }

    public int getStep()
    {
        return step;
    }

    /** How much of the step applies to a pixel of the given lightness (0..1) in this mode. */
    private double weight(double lightness)
    {
        // Lightness 0.25 weighs 0.75 in shadows, 0.5 in midtones, 0.25 in highlights.
        switch (mode)
        {
        case 1:
            return 1.0 - lightness;
        case 2:
            return 1.0 - Math.abs(2.0 * lightness - 1.0);
        case 3:
            return lightness;
        default:
            return 1.0;
        }
    }

    /** Corrects an RGB pixel (0..255 per channel) in place. */
    public void correct(float[] rgb)
    {
        float max = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        float min = Math.min(rgb[0], Math.min(rgb[1], rgb[2]));
        // Lightness is (max + min) / 2 on 0..1, e.g. rgb (200, 100, 50) gives 250 / 510 ≈ 0.49.
        double w = weight((max + min) / 510.0);
        double d = step * w;
        switch (type)
        {
        case 0: rgb[0] += d; break;
        // Yellow, cyan and magenta work by lowering the opposite channel: blue, red and green.
        case 1: rgb[2] -= d; break;
        case 2: rgb[1] += d; break;
        case 3: rgb[0] -= d; break;
        case 4: rgb[2] += d; break;
        case 5: rgb[1] -= d; break;
        case 6: add(rgb, -d); break;
        case 7: add(rgb, d); break;
        // contrast() and saturation() floor the factor at 0, so steps over 100 give flat gray
        // rather than inversion.
        case 8: contrast(rgb, 1.0 - d / 100.0); break;
        case 9: contrast(rgb, 1.0 + d / 100.0); break;
        case 10: saturation(rgb, 1.0 - d / 100.0); break;
        case 11: saturation(rgb, 1.0 + d / 100.0); break;
        case 12: hue(rgb, d); break;
        case 13: hue(rgb, -d); break;
        default: break;
        }
        // Clamped after every command, so no value outside 0..255 reaches the next command.
        for (int i = 0; i < 3; i++)
        {
            rgb[i] = Math.max(0f, Math.min(255f, rgb[i]));
        }
    }

    private static void add(float[] rgb, double d)
    {
        for (int i = 0; i < 3; i++)
            rgb[i] += d;
    }

    private static void contrast(float[] rgb, double factor)
    {
        for (int i = 0; i < 3; i++)
            rgb[i] = (float) ((rgb[i] - 127.5) * Math.max(0.0, factor) + 127.5);
    }

    private static void saturation(float[] rgb, double factor)
    {
        // Gray is the plain channel average, not a weighted luminance.
        double gray = (rgb[0] + rgb[1] + rgb[2]) / 3.0;
        for (int i = 0; i < 3; i++)
            rgb[i] = (float) (gray + (rgb[i] - gray) * Math.max(0.0, factor));
    }

    private static void hue(float[] rgb, double degrees)
    {
        // Color.RGBtoHSB takes ints, so this path rounds the channels to whole levels.
        float[] hsb = Color.RGBtoHSB(Math.round(clamp(rgb[0])), Math.round(clamp(rgb[1])), Math.round(clamp(rgb[2])), null);
        float h = (float) (hsb[0] + degrees / 360.0);
        // Wraps the hue into 0..1 either way, e.g. 0.95 + 30/360 ≈ 1.033 becomes 0.033.
        int c = Color.HSBtoRGB(h - (float) Math.floor(h), hsb[1], hsb[2]);
        // Unpacks the packed int and drops its alpha byte.
        rgb[0] = (c >> 16) & 0xff;
        rgb[1] = (c >> 8) & 0xff;
        rgb[2] = c & 0xff;
    }

    private static float clamp(float v)
    {
        return Math.max(0f, Math.min(255f, v));
    }

    @Override
    public String toString()
    {
        return "ColorCorrectionCommand[type=" + type + ", mode=" + mode + ", step=" + step + "]";
    }
}
