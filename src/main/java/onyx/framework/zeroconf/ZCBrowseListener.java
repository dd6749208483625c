package onyx.framework.zeroconf;

/**
 * Told of the services found and lost while browsing.
 */
public interface ZCBrowseListener
{
    void serviceFound(String serviceName, String serviceType, String domain);

    void serviceLost(String serviceName, String serviceType, String domain);

    /**
     * An error carries only its code. No service is named.
     */
    void operationFailed(int errorCode);
}
