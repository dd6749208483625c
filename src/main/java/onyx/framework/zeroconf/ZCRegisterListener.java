package onyx.framework.zeroconf;

/**
 * Told when a service has been registered.
 */
public interface ZCRegisterListener
{
    /**
     * Gives the name, type and domain under which the service was registered.
     */
    void serviceRegistered(String name, String regType, String domain);
}
