// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

/** Per-band bin counts over [lowValue, highValue). */
public class Histogram
{
    private final int[] numBins;
    private final double[] lowValue;
    private final double[] highValue;
    private final int[][] bins;

    public Histogram(int[] numBins, double[] lowValue, double[] highValue)
    {
        this.numBins = numBins;
        this.lowValue = lowValue;
        this.highValue = highValue;
        bins = new int[numBins.length][];
        for (int b = 0; b < numBins.length; b++)
            bins[b] = new int[numBins[b]];
    }

    public int getNumBands() { return bins.length; }
    public int[] getNumBins() { return numBins.clone(); }
    public int getNumBins(int band) { return numBins[band]; }
    public double[] getLowValue() { return lowValue.clone(); }
    public double[] getHighValue() { return highValue.clone(); }
    public double getLowValue(int band) { return lowValue[band]; }
    public double getHighValue(int band) { return highValue[band]; }
    public int[][] getBins() { return bins; }
    public int[] getBins(int band) { return bins[band]; }
    public int getBinSize(int band, int bin) { return bins[band][bin]; }

    /** Adds one sample of the given band. */
    void count(int band, double v)
    {
        if (v < lowValue[band] || v >= highValue[band])
            return;
        int i = (int) ((v - lowValue[band]) * numBins[band] / (highValue[band] - lowValue[band]));
        bins[band][Math.min(i, numBins[band] - 1)]++;
    }
}
