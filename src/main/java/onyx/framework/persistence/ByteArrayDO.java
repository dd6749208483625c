package onyx.framework.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A data object held in memory as a byte array (used to hand data trees to native code).
 */
public class ByteArrayDO implements IDataObject
{
  /**
   * Never copied: the array given in or returned is the one held.
   */
  private byte[] data;

  /** An empty data object, to be written. */
  public ByteArrayDO()
  {
    this( new byte[0] );
  }

  /** A data object holding the given bytes, to be read. */
  public ByteArrayDO( final byte[] dataIn )
  {
    data = dataIn;
  }

  public byte[] getByteArray()
  {
    return data;
  }

  @Override
  public InputStream getInputStream() throws IOException
  {
    // Each call gives a new stream over the bytes held at that moment.
    return new ByteArrayInputStream( data );
  }

  /** The bytes written become the data when the stream is closed. */
  @Override
  public OutputStream getOutputStream() throws IOException
  {
    return new ByteArrayOutputStream()
    {
      @Override
      public void close() throws IOException
      {
        super.close();
        // Until close, reads still see the old bytes; after close the written bytes replace them.
        data = toByteArray();
      }
    };
  }
}
