package onyx.framework.zeroconf;

import java.util.Hashtable;

/**
 * Told the host, port and TXT properties (may be null) of a resolved service.
 */
public interface ZCResolveListener
{
    /**
     * properties may be null, so check it before reading from it.
     */
    void serviceResolved(String qualifiedName, String hostname, int port, Hashtable<String, String> properties);
}
