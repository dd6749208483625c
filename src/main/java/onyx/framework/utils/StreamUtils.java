package onyx.framework.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils
{
  /*
   * Reads the given InputStream as UTF-8 and returns its content as a String.
   * If the input stream is null, returns the empty string.
   */
  public static String readInputStream(InputStream in) throws IOException
  {
    // A null stream returns an empty string instead of throwing.
    if (in == null)
    {
      return "";
    }

    String line = "";
    char[] cbuf = new char[1024];
    StringBuffer buf = new StringBuffer();
    // Bytes are always decoded as UTF-8, whatever the platform default charset is.
    InputStreamReader reader = new InputStreamReader(in, "UTF-8");
    int len;
    while ((len = reader.read(cbuf)) > 0)
    {
      buf.append(cbuf, 0, len);
    }
    // The reader is not closed when read throws, so the caller's stream stays open in that case.
    reader.close();
    return buf.toString();
  }

}
