package onyx.framework.zeroconf;

/**
 * Gives the zero-configuration implementation to use: JmDNS, which is pure Java.
 */
public class ZeroConfProvider
{
    private static IZeroConf strategy;

    /**
     * Synchronized so that concurrent first calls share a single JmDNSStrategy.
     */
    public static synchronized IZeroConf getZeroConfStrategy()
    {
        if (strategy == null)
        {
            strategy = new JmDNSStrategy();
        }
        return strategy;
    }
}
