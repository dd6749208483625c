/* Stand-in for Apple's DNS-SD (Bonjour) Java library, which no registry serves: only the members the
 * project calls. No Bonjour daemon is reachable through it: every operation fails with
 * DNSSDException, and the application uses its JmDNS strategy instead. */
package com.apple.dnssd;

import java.util.ArrayList;
import java.util.List;

/** The key/value pairs of a service's TXT record. */
public class TXTRecord
{
    private final List<String> keys = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public TXTRecord()
    {
    }

    /** Set a key's value, replacing an earlier one. */
    public void set(String key, String value)
    {
        int i = keys.indexOf(key);
        if (i >= 0)
        {
            values.set(i, value);
        }
        else
        {
            keys.add(key);
            values.add(value);
        }
    }

    public int size()
    {
        return keys.size();
    }

    public String getKey(int index)
    {
        return keys.get(index);
    }

    public String getValueAsString(int index)
    {
        return values.get(index);
    }
}
