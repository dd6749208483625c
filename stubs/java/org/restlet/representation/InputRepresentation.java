// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.representation;

import java.io.InputStream;

import org.restlet.data.MediaType;

/** An entity read once from a stream (the body of a received request). */
public class InputRepresentation extends Representation
{
    private final InputStream stream;
    private final long size;

    public InputRepresentation(InputStream stream, MediaType mediaType, long size)
    {
        super(mediaType);
        this.stream = stream;
        this.size = size;
    }

    @Override
    public long getSize()
    {
        return size;
    }

    @Override
    public InputStream getStream()
    {
        // Repeated calls reuse this stream; Restlet's then give null.
        return stream;
    }
}
