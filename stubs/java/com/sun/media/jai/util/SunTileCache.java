// Stand-in for JAI's com.sun.media.jai.util (which no registry serves), written from its callers.
package com.sun.media.jai.util;

import javax.media.jai.TileCache;

/** The tile cache the project creates per purpose: only its memory budget is kept. */
public final class SunTileCache implements TileCache
{
    private long memoryCapacity;

    public SunTileCache()
    {
        this(64L * 1024 * 1024);
    }

    public SunTileCache(long memoryCapacity)
    {
        this.memoryCapacity = memoryCapacity;
    }

    public void setMemoryCapacity(long memoryCapacity)
    {
        this.memoryCapacity = memoryCapacity;
    }

    public long getMemoryCapacity()
    {
        return memoryCapacity;
    }

    /**
     * Keeps no tiles, unlike JAI's tile cache.
     */
    public void flush()
    {
    }

    public void removeTiles(java.awt.image.RenderedImage owner)
    {
    }
}
