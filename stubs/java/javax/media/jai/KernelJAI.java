// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

/** A rectangular kernel of float weights with its key element in the centre. */
public class KernelJAI
{
    public static final KernelJAI GRADIENT_MASK_SOBEL_HORIZONTAL =
        new KernelJAI(3, 3, new float[] {-1, -2, -1, 0, 0, 0, 1, 2, 1});
    public static final KernelJAI GRADIENT_MASK_SOBEL_VERTICAL =
        new KernelJAI(3, 3, new float[] {-1, 0, 1, -2, 0, 2, -1, 0, 1});
    /** A 4x4x1 ordered-dither mask (Bayer), values in (0, 1). */
    public static final KernelJAI[] DITHER_MASK_441 = {
        new KernelJAI(4, 4, new float[] {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5}, 1f / 16f)};

    private final int width, height;
    private final float[] data;

    public KernelJAI(int width, int height, float[] data)
    {
        if (data.length < width * height)
            throw new IllegalArgumentException("kernel data is shorter than width*height");
        this.width = width;
        this.height = height;
        this.data = data.clone();
    }

    private KernelJAI(int width, int height, float[] data, float scale)
    {
        this(width, height, data);
        for (int i = 0; i < this.data.length; i++)
            this.data[i] = (this.data[i] + 0.5f) * scale;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getXOrigin() { return width / 2; }
    public int getYOrigin() { return height / 2; }
    public float[] getKernelData() { return data.clone(); }
    public float getElement(int x, int y) { return data[y * width + x]; }
}
