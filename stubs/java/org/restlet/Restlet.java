// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet;

/** Something that handles calls. */
public abstract class Restlet
{
    /**
     * Abstract here; Restlet's own handle is concrete.
     */
    public abstract void handle(Request request, Response response);
}
