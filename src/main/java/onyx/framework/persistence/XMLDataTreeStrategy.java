package onyx.framework.persistence;

import java.io.IOException;

/**
 * Stores a data tree as XML (see XMLDataTreeWriter) and reads it back (XMLDataTreeReader).
 */
public class XMLDataTreeStrategy implements DataTree.IDataTreeStrategy
{
  @Override
  public String loadDataTree( final IDataObject dataObject, final DataTree dataTree ) throws IOException,
      InvalidDataTree
  {
    // Each load takes a new stream from the data object.
    return new XMLDataTreeReader( dataObject.getInputStream() ).readTree( dataTree );
  }

  @Override
  public void storeDataTree( final IDataObject dataObject, final DataTree dataTree ) throws IOException
  {
    // A ByteArrayDO takes the written bytes only once this stream is closed.
    new XMLDataTreeWriter( dataObject.getOutputStream() ).writeTree( dataTree );
  }
}
