// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.representation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.restlet.data.MediaType;

/** A file sent as the entity. */
public class FileRepresentation extends Representation
{
    private final File file;

    public FileRepresentation(File file, MediaType mediaType)
    {
        super(mediaType);
        this.file = file;
    }

    @Override
    public long getSize()
    {
        return file.length();
    }

    @Override
    public InputStream getStream() throws IOException
    {
        return new FileInputStream(file);
    }
}
