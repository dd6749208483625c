// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

/** Nearest-neighbour resampling. */
public final class InterpolationNearest extends Interpolation
{
    public InterpolationNearest()
    {
        super(INTERP_NEAREST);
    }
}
