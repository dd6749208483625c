// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.representation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.restlet.data.MediaType;

/** Content of a request or response with its media type. */
public abstract class Representation
{
    private MediaType mediaType;
    private Date expirationDate;

    protected Representation(MediaType mediaType)
    {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType()
    {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType)
    {
        this.mediaType = mediaType;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    /** Size in bytes, or -1 when unknown. */
    public abstract long getSize();

    public abstract InputStream getStream() throws IOException;

    public void write(OutputStream out) throws IOException
    {
        try (InputStream in = getStream())
        {
            in.transferTo(out);
        }
    }

    public String getText() throws IOException
    {
        // Always decoded as UTF-8; Restlet uses the representation's character set.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
