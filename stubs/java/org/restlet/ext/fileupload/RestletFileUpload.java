// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.ext.fileupload;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.restlet.Request;
import org.restlet.representation.Representation;

/** Parses a multipart/form-data request entity with commons-fileupload. */
public class RestletFileUpload extends FileUpload
{
    public RestletFileUpload(FileItemFactory fileItemFactory)
    {
        super(fileItemFactory);
    }

    public List<FileItem> parseRequest(Request request) throws FileUploadException
    {
        final Representation entity = request.getEntity();
        return parseRequest(new UploadContext()
        {
            public String getCharacterEncoding()
            {
                // Fixed here; Restlet reports the entity's character set.
                return "UTF-8";
            }

            public String getContentType()
            {
                return entity.getMediaType().toString();
            }

            public int getContentLength()
            {
                return (int) entity.getSize();
            }

            public long contentLength()
            {
                return entity.getSize();
            }

            public InputStream getInputStream() throws IOException
            {
                return entity.getStream();
            }
        });
    }
}
