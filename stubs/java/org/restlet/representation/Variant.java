// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.representation;

import org.restlet.data.MediaType;

/** One form in which a resource can answer. */
public class Variant
{
    private final MediaType mediaType;

    public Variant(MediaType mediaType)
    {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType()
    {
        return mediaType;
    }
}
