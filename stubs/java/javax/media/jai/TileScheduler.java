// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

/** Tiles are computed on the calling thread here; the scheduler only carries its settings. */
public class TileScheduler
{
    private int parallelism = 1;

    public int getParallelism()
    {
        return parallelism;
    }

    /** Computes the given tiles of the image now, on the calling thread. */
    public void prefetchTiles(PlanarImage target, java.awt.Point[] tileIndices)
    {
        for (java.awt.Point p : tileIndices)
            target.getTile(p.x, p.y);
    }

    public void setParallelism(int parallelism)
    {
        this.parallelism = parallelism;
    }
}
