/*
 * Turns the image given to setImage into an edge map. detectEdges and performWork both run
 * generateEdges, which reads a grey copy of original and stores the result in genImage, where
 * getImage later finds it. setImage must be called before either of them. getImage returns null
 * until a detection has run.
 */
package onyx.core.cutpath.edgedetection;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.media.jai.PlanarImage;
import javax.swing.JComponent;

import onyx.framework.activeobject.Worker;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.JAICreator;

/**
 * The Canny edge detector: grey scale, Sobel gradients, thinning to the local maxima along the
 * gradient, then hysteresis between a low and a high threshold. Edges are white (255) on black.
 * It offers no configuration UI.
 *
 * @see IEdgeDetector
 */
public class CannyEdgeDetector implements IEdgeDetector
{
    /** gradient magnitude above which a pixel is an edge */
    public int highThreshold = 80;

    /** gradient magnitude above which a pixel joined to an edge is an edge too */
    public int lowThreshold = 30;

    /**
     * Kept as given, without a copy, so each detection reads the image as it is at that moment.
     */
    protected PlanarImage original;
    protected PlanarImage genImage;

    @Override
    public void setImage(PlanarImage image)
    {
        this.original = image;
    }

    @Override
    public PlanarImage detectEdges()
    {
        generateEdges();
        return genImage;
    }

    @Override
    public PlanarImage getImage()
    {
        return genImage;
    }

    @Override
    public JComponent createProxy(UIProperty property, UIType type)
    {
        return null;
    }

    @Override
    public void performWork(Worker worker)
    {
        generateEdges();
    }

    protected void generateEdges()
    {
        // getData returns the grey raster, whose origin may be non-zero. Samples are therefore
        // read relative to x0 and y0 and stored row by row in v at index y*w + x.
        Raster grey = JAICreator.toGreyScale(original, null).getData();
        int w = grey.getWidth(), h = grey.getHeight();
        int x0 = grey.getMinX(), y0 = grey.getMinY();
        double[] v = new double[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                v[y * w + x] = grey.getSample(x0 + x, y0 + y, 0);

        // Sobel gradients
        double[] mag = new double[w * h];
        double[] gx = new double[w * h];
        double[] gy = new double[w * h];
        // Border pixels lack a full 3x3 neighbourhood, so their gradient and thinned value stay 0
        // and they can never become edges.
        for (int y = 1; y < h - 1; y++)
        {
            for (int x = 1; x < w - 1; x++)
            {
                int i = y * w + x;
                // gx is the right column minus the left column, weighted 1, 2, 1. For example, a
                // vertical step from 0 to 100 gives gx = 400 and gy = 0.
                gx[i] = (v[i - w + 1] + 2 * v[i + 1] + v[i + w + 1]) - (v[i - w - 1] + 2 * v[i - 1] + v[i + w - 1]);
                gy[i] = (v[i + w - 1] + 2 * v[i + w] + v[i + w + 1]) - (v[i - w - 1] + 2 * v[i - w] + v[i - w + 1]);
                mag[i] = Math.hypot(gx[i], gy[i]);
            }
        }

        // keep only the local maxima across the edge
        double[] thin = new double[w * h];
        for (int y = 1; y < h - 1; y++)
        {
            for (int x = 1; x < w - 1; x++)
            {
                int i = y * w + x;
                // Folds the direction into 0 to 180 degrees, because opposite directions compare
                // against the same pair of neighbours.
                double angle = Math.toDegrees(Math.atan2(gy[i], gx[i]));
                if (angle < 0)
                    angle += 180;
                // Index offset to the neighbours along the gradient: 1 is horizontal, w is
                // vertical, and w+1 and w-1 are the diagonals. For example, 45 degrees gives w+1,
                // which compares the pixels up-left and down-right.
                int step;
                if (angle < 22.5 || angle >= 157.5)
                    step = 1;
                else if (angle < 67.5)
                    step = w + 1;
                else if (angle < 112.5)
                    step = w;
                else
                    step = w - 1;
                // Because the test uses >=, both pixels of an equal pair are kept.
                if (mag[i] >= mag[i - step] && mag[i] >= mag[i + step])
                    thin[i] = mag[i];
            }
        }

        // hysteresis: grow the strong edges through the weak ones
        byte[] out = new byte[w * h];
        // A pixel is marked in out before it is pushed, so it is pushed at most once and w*h slots
        // are enough.
        int[] stack = new int[w * h];
        for (int i = 0; i < w * h; i++)
        {
            // Seeds only at strong pixels that no earlier seed has already reached.
            if (thin[i] < highThreshold || out[i] != 0)
                continue;
            int top = 0;
            stack[top++] = i;
            out[i] = (byte) 255;
            while (top > 0)
            {
                int p = stack[--top];
                int px = p % w, py = p / w;
                for (int dy = -1; dy <= 1; dy++)
                {
                    for (int dx = -1; dx <= 1; dx++)
                    {
                        int nx = px + dx, ny = py + dy;
                        // Checking x and y separately stops the neighbour index from wrapping from
                        // the end of one row to the next.
                        if (nx < 0 || ny < 0 || nx >= w || ny >= h)
                            continue;
                        int n = ny * w + nx;
                        // A weak pixel becomes an edge only through an 8-connected chain of pixels
                        // at or above lowThreshold leading to a strong one.
                        if (out[n] == 0 && thin[n] >= lowThreshold)
                        {
                            out[n] = (byte) 255;
                            stack[top++] = n;
                        }
                    }
                }
            }
        }

        BufferedImage edges = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        WritableRaster raster = edges.getRaster();
        // out holds one byte per pixel, 0 or 255, which matches the single band of TYPE_BYTE_GRAY.
        raster.setDataElements(0, 0, w, h, out);
        genImage = PlanarImage.wrapRenderedImage(edges);
    }
}
