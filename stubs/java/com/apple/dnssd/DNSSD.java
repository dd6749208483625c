/* Stand-in for Apple's DNS-SD (Bonjour) Java library, which no registry serves: only the members the
 * project calls. No Bonjour daemon is reachable through it: every operation fails with
 * DNSSDException, and the application uses its JmDNS strategy instead. */
package com.apple.dnssd;

public abstract class DNSSD
{
    private static DNSSDException unavailable()
    {
        return new DNSSDException("DNS-SD (Bonjour) is not available");
    }

    /**
     * Throws for any arguments; Apple's library starts a browse instead.
     */
    public static DNSSDService browse(int flags, int ifIndex, String regType, String domain, BrowseListener listener)
        throws DNSSDException
    {
        throw unavailable();
    }

    public static DNSSDRegistration register(int flags, int ifIndex, String serviceName, String regType, String domain,
        String host, int port, TXTRecord txtRecord, RegisterListener listener) throws DNSSDException
    {
        throw unavailable();
    }

    public static DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain,
        ResolveListener listener) throws DNSSDException
    {
        throw unavailable();
    }
}
