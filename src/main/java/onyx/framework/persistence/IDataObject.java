package onyx.framework.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Somewhere a data tree is stored: a file, a byte array, ...
 */
public interface IDataObject
{
  /** A stream over the stored data. */
  InputStream getInputStream() throws IOException;

  /** A stream that replaces the stored data. */
  OutputStream getOutputStream() throws IOException;
}
