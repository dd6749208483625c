/*
 * Implements IZeroConf on top of JmDNS, using a single JmDNS instance created in the constructor.
 * Browse and register build fully qualified service types from a type and a domain, and resolve
 * looks up service info on a background thread. JmDNS events come back through the ServiceListener
 * methods. These either split the qualified type back into service type and domain, or flatten the
 * property set into a Hashtable, before calling the onyx listener stored by the most recent
 * request of that kind. If JmDNS creation fails, jmdns stays null, and browse, register and
 * resolve do nothing beyond storing their listener.
 */
package onyx.framework.zeroconf;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.ServiceEventImpl;

/**
 * Adapter Pattern: Adapts the JmDNS API to the generic onyx API.
 */
public class JmDNSStrategy implements ServiceListener, IZeroConf
{
    /**
     * Null when creation failed; each request checks it before use, and the resolve thread reads
     * it directly.
     */
    JmDNS jmdns;
    private ZCBrowseListener browseListener;
    private ZCRegisterListener registerListener;
    private ZCResolveListener resolveListener;

    public JmDNSStrategy()
    {
        try
        {
            // Failure is only printed, which leaves jmdns null.
            this.jmdns = JmDNS.create();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see onyx.framework.zeroconf.IZeroConf#browse(java.lang.String, java.lang.String, onyx.framework.zeroconf.ZCBrowseListener)
     */
    public void browse(String strServiceType, String strDomain,
        ZCBrowseListener browseListener)
    {
        this.browseListener = browseListener;

        // A null or empty domain defaults to "local.".
        if (strDomain == null || strDomain.isEmpty())
            strDomain = "local.";

        if (this.jmdns != null)
        {
            // insert a separating dot only when neither part provides one
            if (!strServiceType.endsWith(".") && !strDomain.startsWith("."))
                strServiceType = strServiceType+".";

            // For example, "_onyxgfx._tcp" and "local." give "_onyxgfx._tcp.local.". Events for
            // that type arrive in serviceAdded and serviceRemoved.
            this.jmdns.addServiceListener(strServiceType + strDomain, this);
        }
    }

    /* (non-Javadoc)
     * @see onyx.framework.zeroconf.IZeroConf#register(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, java.util.Hashtable, onyx.framework.zeroconf.ZCRegisterListener)
     */
    public void register(String serviceName, String serviceType, String strDomain, String strHostName, int nPort, Hashtable<String,String> properties, ZCRegisterListener registerListener)
    {
        this.registerListener = registerListener;

        if (this.jmdns != null)
        {
            // Only null defaults to "local." here. An empty domain is kept, so "_x._tcp" with ""
            // gives "_x._tcp.".
            if (strDomain == null)
                strDomain = "local.";

            // insert a separating dot only when neither part provides one
            if (!serviceType.endsWith(".") && !strDomain.startsWith("."))
                serviceType = serviceType+".";

            // Weight and priority are both zero, and the properties table is passed on unchanged
            // as the service's text data.
            ServiceInfo info = ServiceInfo.create(serviceType+strDomain, serviceName, nPort, 0, 0, properties);

            try
            {
                // An IOException is only printed.
                this.jmdns.registerService(info);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /* (non-Javadoc)
     * @see onyx.framework.zeroconf.IZeroConf#resolve(java.lang.String, java.lang.String, java.lang.String, onyx.framework.zeroconf.ZCResolveListener)
     */
    public void resolve(String serviceName, String regType, String domain, ZCResolveListener resolveListener)
    {
        this.resolveListener = resolveListener;

        String strEntireURL = serviceName;
        // The domain is appended directly with no dot inserted, so either regType must already end
        // with a dot or domain must start with one, as in "_onyxgfx._tcp." plus "local.".
        final String strQualifiedHostname = regType+domain;

        if (this.jmdns != null)
        {
            // The lookup runs on a new thread so that resolve returns at once. The resolve
            // listener is then called on that thread, not the caller's.
            Thread thread = new Thread()
            {
                public void run()
                {
                    // Fetch the service info on demand instead of waiting for the
                    // listener callback; this call blocks.
                    ServiceInfo info = jmdns.getServiceInfo(strQualifiedHostname, strEntireURL, 500);

                    // The timeout is 500 ms; if the service is not found in time, info is null and
                    // no callback is made.
                    if (info != null)
                    {
                        // A synthetic event built from the found info sends the result through the
                        // same serviceResolved path that listener callbacks use.
                        serviceResolved(new ServiceEventImpl((JmDNSImpl) jmdns, info.getType(), info.getName(), info));
                    }
                }
            };
            thread.start();
        }
    }

    /* (non-Javadoc)
     * @see javax.jmdns.ServiceListener#serviceAdded(javax.jmdns.ServiceEvent)
     */
    public void serviceAdded(ServiceEvent event)
    {
        if (this.browseListener != null)
        {
            // split drops the trailing empty part, so "_onyxgfx._tcp.local." gives [_onyxgfx,
            // _tcp, local]. The loop rebuilds "_onyxgfx._tcp." from all but the last part, and the
            // last part becomes the domain "local.".
            String[] arrStr = event.getType().split("\\.");

            String strTemp = "";
            for (int n=0; n<arrStr.length-1; n++)
            {
                strTemp += arrStr[n]+".";
            }

            // domain
            String strDomain = null;
            // A type with a single label yields an empty service type and a null domain.
            if (arrStr.length > 1)
            {
                strDomain = arrStr[arrStr.length-1] + ".";
            }

            String strServiceType = strTemp;
            String strServiceName = event.getName();

            this.browseListener.serviceFound(strServiceName, strServiceType, strDomain);
        }
    }

    /* (non-Javadoc)
     * @see javax.jmdns.ServiceListener#serviceRemoved(javax.jmdns.ServiceEvent)
     */
    public void serviceRemoved(ServiceEvent event)
    {
        if (this.browseListener != null)
        {
            // Same splitting as serviceAdded, but the result is reported as a lost service.
            String[] arrStr = event.getType().split("\\.");

            String strTemp = "";
            for (int n=0; n<arrStr.length-1; n++)
            {
                strTemp += arrStr[n]+".";
            }

            // domain
            String strDomain = null;
            if (arrStr.length > 1)
            {
                strDomain = arrStr[arrStr.length-1] + ".";
            }

            String strServiceType = strTemp;
            String strServiceName = event.getName();

            this.browseListener.serviceLost(strServiceName, strServiceType, strDomain);
        }
    }

    /* (non-Javadoc)
     * @see javax.jmdns.ServiceListener#serviceResolved(javax.jmdns.ServiceEvent)
     */
    public void serviceResolved(ServiceEvent event)
    {
        if (this.resolveListener != null)
        {
            ServiceInfo info = event.getInfo();

            Hashtable properties = null;
            Enumeration enumeration = info.getPropertyNames();

            // Any non-null enumeration produces a table, which is empty when there are no
            // properties.
            if (enumeration != null)
            {
                properties = new Hashtable();

                while (enumeration.hasMoreElements())
                {
                    Object oKey = enumeration.nextElement();

                    // Keys that are not Strings are skipped.
                    if (oKey instanceof String)
                    {
                        String strKey = (String)oKey;

                        // Properties without a value are mapped to the string "null".
                        if(info.getPropertyString(strKey) != null)
                        {
                            properties.put(strKey, info.getPropertyString(strKey));
                        }
                        else
                        {
                            properties.put(strKey, "null");
                        }
                    }
                }
            }

            // The host name passed on is the server from the service info.
            this.resolveListener.serviceResolved
            (
                info.getQualifiedName(),
                info.getServer(),
                info.getPort(),
                properties
            );
        }
    }
}
