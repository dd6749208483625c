// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai.iterator;

/** A RectIter that can also set the pixel under it. */
public interface WritableRectIter extends RectIter
{
    void setPixel(int[] array);

    void setPixel(float[] array);

    void setPixel(double[] array);
}
