package onyx.framework.media.jai;

import com.sun.media.jai.util.SunTileCache;

import java.awt.RenderingHints;
import java.util.HashMap;

import javax.media.jai.JAI;
import javax.media.jai.TileCache;

import net.jcip.annotations.GuardedBy;

import onyx.framework.monitoring.MemoryUsageProvider;
import onyx.framework.utils.ErrorLog;

/**
 * Cache for imaging operations.
 * This cache is implemented by the supplied Sun Impl.
 * This manager implements a Lazy Instantiation Pattern
 */

public class CacheManager
{
    /**
     * Singleton stuff.
     */
    @GuardedBy("CacheManager.class") private static CacheManager instance;
    /**
     * Guards the caches map only. The singleton field is guarded separately, by the class monitor
     * that the synchronized getInstance takes.
     */
    private static final Object lock = new Object();

    /**
     * Predefined handles for getCache and createCache. NO_CACHE is built with zero capacity;
     * DEFAULT_CACHE is what unknown handles fall back to.
     */
    public static final String NO_CACHE = "NO_CACHE";
    public static final String DEFAULT_CACHE = "DEFAULT_CACHE";

    /**
     * Whether caches beyond the default ones may be created.
     */
    private static boolean extraCache = true;

    /**
     * Bytes still available for extra caches, set once by the constructor. Creating or growing a
     * cache reduces it. getAvailableMemory reads it without any lock.
     */
    private static long freeMemory = 0;

    /**
     * Runs once when the class loads, before any instance exists. It turns on tile recycling for
     * the JAI default instance.
     */
    static
    {
        JAI.getDefaultInstance().setRenderingHint(
                JAI.KEY_CACHED_TILE_RECYCLING_ENABLED, Boolean.TRUE);
    }

    @GuardedBy("lock") private HashMap<String, TileCache> caches;

    private CacheManager()
    {
        // Please change at your own peril.
        caches = new HashMap<String, TileCache>();
        // Zero capacity, so JAI operations given this cache's hint keep no tiles.
        doCreateCache(NO_CACHE, 0);
        // The default cache gets 128 MB. When the max heap is under 256 MB it gets 20% of the heap
        // instead, e.g. 200 MB max gives 40 MB.
        long max = MemoryUsageProvider.getInstance().getMemoryMax();
        long memoryRequired = getMB(128);

        if (max < getMB(256))
        {
            memoryRequired = (long) (max * .20);
        }

        doCreateCache(DEFAULT_CACHE, memoryRequired);

        // Below 384 MB of heap, constructCache never creates new caches and hands back the default
        // cache instead.
        if (max < getMB(384))
        {
            extraCache = false;
        }
        // Budget is the heap beyond 384 MB, e.g. 1024 MB max gives 640 MB. Because of abs, a 300
        // MB heap gives 84 MB, but extraCache is false then, so constructCache ignores it.
        // getAvailableMemory still reports it.
        freeMemory = Math.abs(max - getMB(384));
        // Empties the JAI default instance's own cache, so operations without a cache hint from
        // this class keep no tiles there.
        JAI.getDefaultInstance().getTileCache().setMemoryCapacity(0);
    }

    /**
     * Synchronized on the class, matching the GuardedBy on instance. The first call builds both
     * default caches and sets the budget.
     */
    private synchronized static CacheManager getInstance()
    {
        if (instance == null)
        {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Capacity is in bytes. put replaces any cache already stored under the same handle.
     * freeMemory is not touched here; callers adjust it.
     */
    private void doCreateCache(String cacheHandle, long memoryCapacity)
    {
        SunTileCache suntiles = new SunTileCache(memoryCapacity);
        ErrorLog.getInstance().logVerbose("Adding cache '" + cacheHandle + "' with size of " + memoryCapacity / 1024 / 1024 + " meg.");
        synchronized (lock)
        {
            caches.put(cacheHandle, suntiles);
        }
    }

    private synchronized TileCache constructCache(String cacheHandle, long requestedMemoryCapacity)
    {
        // The 128 MB cap applies before anything else, so it also limits how far an existing cache
        // can grow.
        if (requestedMemoryCapacity > getMB(128))
        {
            ErrorLog.getInstance().logVerbose("Unsupported memory size requested for cache key [" + cacheHandle + "], memory size: " + requestedMemoryCapacity
                    + ", using size: " + getMB(128));
            requestedMemoryCapacity = getMB(128);
        }

        // if the requested cache has already been created then return it,
        // growing it if more memory was requested.
        if (!hasCache(cacheHandle))
        {
            // If the requested cache does not yet exist then check to see if
            // the cache should be created or if the caller should just use the
            // default cache.
            if (extraCache && freeMemory > getMB(8))
            {
                // Reached only when extra caches are allowed and more than 8 MB remain. The
                // request is clipped to the remaining budget, e.g. 50 MB free and 100 MB asked
                // gives 50 MB, leaving 0.
                if (requestedMemoryCapacity > freeMemory)
                {
                    ErrorLog.getInstance().logVerbose("Warning size requested for cache key [" + cacheHandle + "] is greater than available, requested: " + requestedMemoryCapacity
                            + ", using memory size: " + freeMemory);
                    requestedMemoryCapacity = freeMemory;
                }

                doCreateCache(cacheHandle, requestedMemoryCapacity);
                freeMemory = freeMemory - requestedMemoryCapacity;
                // Return the newly generated cache
                return getCache(cacheHandle);
            }
            else
            {
                // Return the default cache instead of the caller's choice.
                ErrorLog.getInstance().logVerbose("Unable to create cache requested: '" + cacheHandle + "', using default cache instead");
                // The requested handle is not registered, so later getCache calls for it also
                // return the default cache.
                return getCache(DEFAULT_CACHE);
            }
        }
        else
        {
            // Return the already created cache.
            TileCache ret = getCache(cacheHandle);
            // An existing cache only grows, never shrinks. Only the difference is charged against
            // freeMemory, e.g. 32 MB growing to 64 MB charges 32 MB.
            if (ret.getMemoryCapacity() < requestedMemoryCapacity)
            {
                // Let's grow the cache
                freeMemory = freeMemory - (requestedMemoryCapacity - ret.getMemoryCapacity());
                ret.setMemoryCapacity(requestedMemoryCapacity);
            }
            return ret;
        }
    }

    /**
     * Unknown handles fall back to the default cache, so callers get a cache for any handle once
     * the constructor has run.
     */
    private TileCache retrieveCache(String cacheHandle)
    {
        TileCache cache;

        synchronized (lock)
        {
            cache = caches.get(cacheHandle);
            if (cache == null)
            {
                cache = caches.get(DEFAULT_CACHE);
            }
        }

        return cache;
    }

    private boolean hasCache(String cacheHandle)
    {
        boolean b;
        synchronized (lock)
        {
            b = caches.containsKey(cacheHandle);
        }
        return b;
    }

    /**
     * Create and return a hint that contains the cached tiles.
     * To use: Pass this hint into JAI calls that do tile calculations. (Param Blocks ,etc.)
     *
     * @param cacheType (Can use predefined types).
     * @return Rendering Hint containing the requested cache.
     */

    public static RenderingHints getCacheHint(String cacheType)
    {
        // The hint maps JAI.KEY_TILE_CACHE to this cache; passing it to a JAI operation makes that
        // operation store its tiles there.
        TileCache cache = getCache(cacheType);
        return new RenderingHints(JAI.KEY_TILE_CACHE, cache);
    }

    /**
     * Return the cache for this type, or the default cache if none was created for it.
     *
     * @param cacheType (Can use predefined types).
     * @return Tile Cache
     */

    public static TileCache getCache(String cacheType)
    {
        return getInstance().retrieveCache(cacheType);
    }

    /**
     * Create or return cache based on handle and memory allocated.
     * The first call typically creates the cache.
     *
     * @param cacheKey        (Can use predefined types).
     * @param memoryAllocated Requested memory allocated for the cache.
     * @return Tile Cache
     */
    public static TileCache createCache(String cacheKey, long memoryAllocated)
    {
        // memoryAllocated is in bytes and is capped at 128 MB. The result may be the default cache
        // rather than a new one.
        return getInstance().constructCache(cacheKey, memoryAllocated);
    }

    public static long getAvailableMemory()
    {
        return freeMemory;
    }

    /**
     * Megabytes to bytes, e.g. 128 gives 134217728.
     */
    private static long getMB(long number)
    {
        return number * 1024 * 1024;
    }
}
