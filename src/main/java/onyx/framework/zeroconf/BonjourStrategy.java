/*
 * Implements IZeroConf on top of the Apple DNS-SD Java binding. Browse, register and resolve start
 * native operations, and the resulting DNS-SD callbacks are translated into calls on the onyx
 * listener supplied with the most recent request of that kind. Each listener kind lives in its own
 * field, so a second browse, register or resolve replaces the earlier listener, and later
 * callbacks go only to the newest. Register passes this object to DNS-SD directly, while browse
 * and resolve hand it to wrapper listeners. Every request handles DNSSDException only by printing
 * its stack trace, so the caller gets no callback when a request fails to start.
 */
package onyx.framework.zeroconf;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDException;
import com.apple.dnssd.DNSSDRegistration;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.RegisterListener;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Adapter Pattern: Adapts the Apple Bonjour API to the generic onyx API.
 */
public class BonjourStrategy implements BrowseListener, RegisterListener, ResolveListener, IZeroConf
{

    /**
     * Set by browse and read by serviceFound, serviceLost and operationFailed; while it is null,
     * those callbacks are dropped.
     */
    private ZCBrowseListener browseListener;
    /**
     * Set by register; serviceRegistered forwards its result only while this is non-null.
     */
    private ZCRegisterListener registerListener;
    /**
     * Set by resolve; serviceResolved builds and delivers the property table only while this is
     * non-null.
     */
    private ZCResolveListener resolveListener;

    /* (non-Javadoc)
     * @see onyx.framework.zeroconf.IZeroConf#browse(java.lang.String, java.lang.String, onyx.framework.zeroconf.ZCBrowseListener)
     */
    public void browse(String strServiceType, String strDomain,
        ZCBrowseListener browseListener)
    {
        this.browseListener = browseListener;

        // The native browse callbacks go to this wrapper, built around this adapter, rather than
        // to the adapter itself.
        SwingBrowseListener listener = new SwingBrowseListener(this);

        try
        {
            // Flags and interface index are both zero, and strDomain is passed unchanged,
            // including null.
            DNSSD.browse(0, 0, strServiceType, strDomain, listener);
        }
        catch (DNSSDException e)
        {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see onyx.framework.zeroconf.IZeroConf#register(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, java.util.Hashtable, onyx.framework.zeroconf.ZCRegisterListener)
     */
    public void register(String serviceName, String serviceType, String strDomain, String strHostName, int nPort, Hashtable<String,String> properties, ZCRegisterListener registerListener)
    {
        this.registerListener = registerListener;

        try
        {
            TXTRecord record = null;

            // With null properties the TXT record stays null, so the service is registered without
            // TXT data.
            if (properties != null)
            {
                record = new TXTRecord();

                Enumeration enumeration = properties.keys();

                while (enumeration.hasMoreElements())
                {
                    String strKey = (String)enumeration.nextElement();

                    // Each entry becomes one key/value pair in the record. For example,
                    // MakeReadyKey1 mapped to value1 becomes a TXT entry with that key and value.
                    // Hashtable enumeration order decides the order of the entries.
                    record.set(strKey, properties.get(strKey));
                }
            }

            // This adapter itself is passed as the RegisterListener, so the result arrives in
            // serviceRegistered, and failures arrive in operationFailed.
            DNSSD.register
            (
                0,
                0,
                serviceName,
                serviceType,
                strDomain,
                strHostName,
                nPort,
                record,
                this
            );
        }
        catch (DNSSDException e)
        {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see onyx.framework.zeroconf.IZeroConf#resolve(java.lang.String, java.lang.String, java.lang.String, onyx.framework.zeroconf.ZCResolveListener)
     */
    public void resolve(String serviceName, String regType, String domain, ZCResolveListener resolveListener)
    {
        this.resolveListener = resolveListener;

        // As in browse, the native resolve callbacks go to a wrapper built around this adapter.
        SwingResolveListener listener = new SwingResolveListener(this);

        try
        {
            DNSSD.resolve(0, 0, serviceName, regType, domain, listener);
        }
        catch (DNSSDException e)
        {
            e.printStackTrace();
        }
    }

    public void serviceFound(DNSSDService browser, int flags, int ifIndex,
        String serviceName, String regType, String domain)
    {
        if (this.browseListener != null)
            this.browseListener.serviceFound(serviceName, regType, domain);
    }

    public void serviceLost(DNSSDService browser, int flags, int ifIndex,
        String serviceName, String regType, String domain)
    {
        if (this.browseListener != null)
            this.browseListener.serviceLost(serviceName, regType, domain);
    }

    /**
     * Failures reported to this object, including those from register, are forwarded only to the
     * browse listener. If no browse listener has been set, they are dropped.
     */
    public void operationFailed(DNSSDService service, int errorCode)
    {
        if (this.browseListener != null)
            this.browseListener.operationFailed(errorCode);
    }

    public void serviceRegistered(DNSSDRegistration registration, int flags,
        String serviceName, String regType, String domain)
    {
        if (this.registerListener != null)
            this.registerListener.serviceRegistered(serviceName, regType, domain);
    }

    public void serviceResolved(DNSSDService resolver, int flags, int ifIndex,
        String fullName, String hostName, int port, TXTRecord txtRecord)
    {
        if (this.resolveListener != null)
        {
            // Stays null when the record is null or has no entries, so the listener can receive
            // null instead of an empty table.
            Hashtable properties = null;

            if (txtRecord != null)
            {
                if (txtRecord.size() > 0)
                {
                    properties = new Hashtable();

                    // For example, a record with a=1 and a valueless b yields {a=1, b="null"}.
                    for (int n=0; n<txtRecord.size(); n++)
                    {
                        String strKey = txtRecord.getKey(n);
                        // Entries with a null or empty key are skipped.
                        if (strKey != null && strKey.length() > 0)
                        {
                            if(txtRecord.getValueAsString(n) != null)
                            {
                                properties.put(strKey, txtRecord.getValueAsString(n));
                            }
                            else
                            {
                                // Keys without a value are mapped to the string "null".
                                properties.put(strKey, "null");
                            }
                        }
                    }
                }
            }

            // Called even when properties is null.
            this.resolveListener.serviceResolved(fullName, hostName, port, properties);
        }
    }
}
