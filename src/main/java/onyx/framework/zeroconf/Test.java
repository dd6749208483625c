/*
 * Runs a manual check of the configured zeroconf strategy. Constructing Test registers a sample
 * service with two properties, and each callback it receives is printed. Discovery and resolution
 * are chained: serviceFound starts a resolve with the same strategy and this object as the
 * listener.
 */
package onyx.framework.zeroconf;

import java.util.Enumeration;
import java.util.Hashtable;

public class Test implements ZCBrowseListener, ZCRegisterListener, ZCResolveListener
{
    /**
     * Static so that every callback can reach the strategy obtained in the constructor.
     */
    private static IZeroConf strategy;

    public Test()
    {
        Test.strategy = ZeroConfProvider.getZeroConfStrategy();

        String strServiceType = "_onyxgfx._tcp";

        Hashtable hashtable = new Hashtable();
        hashtable.put("MakeReadyKey1", "value1");
        hashtable.put("MakeReadyKey2", "value2");
        // Domain and host are null, and the port is 1268. Under JmDNS the null domain becomes
        // "local."; the Bonjour strategy passes it to DNS-SD unchanged.
        strategy.register("MakeReady Client", strServiceType, null, null, 1268, hashtable, this);
    }

    public static void main(String[] args)
    {
        new Test();
    }

    public void operationFailed(int errorCode)
    {
        System.out.println("Failed: " + errorCode);
    }

    public void serviceFound(String serviceName, String serviceType, String domain)
    {
        System.out.println("Found name: " + serviceName + " type: " + serviceType + " domain: " + domain);

        // Resolving each found service leads to serviceResolved below.
        strategy.resolve(serviceName, serviceType, domain, this);
    }

    public void serviceLost(String serviceName, String serviceType, String domain)
    {
        System.out.println("Lost name: " + serviceName + " type: " + serviceType + " domain: " + domain);
    }

    public void serviceResolved(String qualifiedName, String hostname, int port, Hashtable<String, String> properties)
    {
        System.out.println("Resolved: " + qualifiedName + " host: " + hostname + " port: " + port);
        // Properties may be null, for example from the Bonjour strategy when the TXT record is
        // empty.
        if (properties != null)
        {
            Enumeration enumeration = properties.keys();
            while (enumeration.hasMoreElements())
            {
                String key = (String) enumeration.nextElement();
                String value = properties.get(key);
                // Properties print in Hashtable enumeration order.
                System.out.println("    Property: " + key + "    Value: " + value);
            }
        }
    }

    public void serviceRegistered(String name, String regType, String domain)
    {
        System.out.println("Registered: " + name + " type: " + regType + " domain: " + domain);
    }

}
