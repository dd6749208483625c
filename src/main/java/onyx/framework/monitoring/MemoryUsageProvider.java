package onyx.framework.monitoring;

/**
 * The Java heap's memory use (in bytes), sampled on update().
 */
public class MemoryUsageProvider
{
    private static final MemoryUsageProvider instance = new MemoryUsageProvider();

    private long freeMemory;
    private long usedMemory;

    private MemoryUsageProvider()
    {
        // Sampled once at creation, so the getters have values before the first update.
        update();
    }

    public static MemoryUsageProvider getInstance()
    {
        return instance;
    }

    /** Take a new sample. */
    public synchronized void update()
    {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        freeMemory = runtime.freeMemory();
        // Used within the heap as currently allocated (totalMemory), not within maxMemory.
        usedMemory = total - freeMemory;
    }

    /** Free memory in the heap as last sampled. */
    public synchronized long getFreeMemory()
    {
        return freeMemory;
    }

    /** Used memory in the heap as last sampled. */
    public synchronized long getUsedMemory()
    {
        return usedMemory;
    }

    /** The most memory the heap may grow to. */
    public long getMemoryMax()
    {
        // Read live on each call; not part of the sample.
        return Runtime.getRuntime().maxMemory();
    }
}
