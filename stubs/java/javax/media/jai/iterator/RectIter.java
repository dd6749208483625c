// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai.iterator;

/** Reads the pixels of a rectangle line by line. */
public interface RectIter
{
    void startLines();

    boolean nextLineDone();

    boolean finishedLines();

    void startPixels();

    boolean nextPixelDone();

    boolean finishedPixels();

    int[] getPixel(int[] array);

    float[] getPixel(float[] array);

    double[] getPixel(double[] array);
}
