// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.RenderingHints;

/** Kind of resampling; the operations hand it to Java2D as the matching interpolation hint. */
public abstract class Interpolation
{
    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC = 2;
    public static final int INTERP_BICUBIC_2 = 3;

    private final int type;

    protected Interpolation(int type)
    {
        this.type = type;
    }

    public static Interpolation getInstance(int type)
    {
        if (type == INTERP_NEAREST)
            return new InterpolationNearest();
        if (type < INTERP_NEAREST || type > INTERP_BICUBIC_2)
            throw new IllegalArgumentException("unknown interpolation type " + type);
        // JAI returns InterpolationBilinear or a bicubic class; here a plain subclass.
        return new Interpolation(type)
        {
        };
    }

    /** The Java2D interpolation hint value for this kind. */
    Object toHint()
    {
        switch (type)
        {
            case INTERP_NEAREST:
                return RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
            case INTERP_BILINEAR:
                return RenderingHints.VALUE_INTERPOLATION_BILINEAR;
            default:
                return RenderingHints.VALUE_INTERPOLATION_BICUBIC;
        }
    }
}
