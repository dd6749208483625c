// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.restlet.data.MediaType;

/** A text entity, sent as UTF-8. */
public class StringRepresentation extends Representation
{
    private final String text;

    public StringRepresentation(CharSequence text)
    {
        this(text, MediaType.TEXT_PLAIN);
    }

    public StringRepresentation(CharSequence text, MediaType mediaType)
    {
        super(mediaType);
        this.text = text == null ? null : text.toString();
    }

    @Override
    public long getSize()
    {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    @Override
    public InputStream getStream()
    {
        return new ByteArrayInputStream(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getText()
    {
        return text;
    }
}
