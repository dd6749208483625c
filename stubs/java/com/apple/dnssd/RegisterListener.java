/* Stand-in for Apple's DNS-SD (Bonjour) Java library, which no registry serves: only the members the
 * project calls. No Bonjour daemon is reachable through it: every operation fails with
 * DNSSDException, and the application uses its JmDNS strategy instead. */
package com.apple.dnssd;

public interface RegisterListener extends BaseListener
{
    void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain);
}
