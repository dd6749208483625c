// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.data;

/** One Cache-Control directive. */
public final class CacheDirective
{
    private final String name;

    private CacheDirective(String name)
    {
        this.name = name;
    }

    public static CacheDirective noCache()
    {
        return new CacheDirective("no-cache");
    }

    @Override
    public String toString()
    {
        return name;
    }
}
