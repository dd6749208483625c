// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

/** A memory budget for computed tiles. */
public interface TileCache
{
    void setMemoryCapacity(long memoryCapacity);

    long getMemoryCapacity();

    void flush();

    /** Drops the tiles of the given image. */
    void removeTiles(java.awt.image.RenderedImage owner);
}
