// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.data;

/** The protocol a server speaks; only HTTP is served. */
public final class Protocol
{
    public static final Protocol HTTP = new Protocol();

    private Protocol()
    {
    }
}
