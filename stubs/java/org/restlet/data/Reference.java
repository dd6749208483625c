// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.data;

/** An URI reference; a resource reference also knows the base the router matched. */
public class Reference
{
    private final String uri;
    private Reference baseRef;

    public Reference(String uri)
    {
        this.uri = uri;
    }

    public Reference(Reference baseRef, String uri)
    {
        this.uri = uri;
        this.baseRef = baseRef;
    }

    public Reference getBaseRef()
    {
        return baseRef;
    }

    /** The query part, still encoded, or null. */
    public String getQuery()
    {
        int q = uri.indexOf('?');
        return q < 0 ? null : uri.substring(q + 1);
    }

    public Form getQueryAsForm()
    {
        return new Form(getQuery());
    }

    /** The reference up to and including the last slash of the path (query and fragment dropped). */
    public Reference getParentRef()
    {
        String s = uri;
        int cut = s.indexOf('?');
        if (cut >= 0)
            s = s.substring(0, cut);
        if (s.endsWith("/"))
            s = s.substring(0, s.length() - 1);
        return new Reference(s.substring(0, s.lastIndexOf('/') + 1));
    }

    @Override
    public String toString()
    {
        return uri;
    }
}
