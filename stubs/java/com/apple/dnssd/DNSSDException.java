/* Stand-in for Apple's DNS-SD (Bonjour) Java library, which no registry serves: only the members the
 * project calls. No Bonjour daemon is reachable through it: every operation fails with
 * DNSSDException, and the application uses its JmDNS strategy instead. */
package com.apple.dnssd;

public class DNSSDException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DNSSDException(String message)
    {
        super(message);
    }
}
