package onyx.framework.zeroconf;

import java.util.Hashtable;

/**
 * Zero-configuration networking (DNS service discovery): browse for, register and resolve
 * services. The answers come to the listeners, possibly on another thread.
 */
public interface IZeroConf
{
    /**
     * Nothing is returned; found services and failures reach only the listener.
     */
    void browse(String strServiceType, String strDomain, ZCBrowseListener browseListener);

    void register(String serviceName, String serviceType, String strDomain, String strHostName, int nPort,
        Hashtable<String, String> properties, ZCRegisterListener registerListener);

    void resolve(String serviceName, String regType, String domain, ZCResolveListener resolveListener);
}
