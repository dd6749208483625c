package onyx.framework.persistence;

import java.io.IOException;

/**
 * Takes a collection of xml data objects and converts it to a datatree.
 */
public class MultipleXMLDataTreeStrategy implements IMultipleDataObjectDataTreeStrategy
{
  private XMLDataTreeStrategy xmlStrategy = new XMLDataTreeStrategy();

  /**
   * Loads multiple XML data objects into a data tree.
   */
  @Override
	public String loadDataTree( final IDataObject[] dataObjectsIn, final DataTree dataTreeToLoadIn )
    throws IOException, InvalidDataTree
  {
    // Each object gets its own strategy and temporary tree so one parse cannot leave state in
    // another.
    XMLDataTreeStrategy[] tempXMLStrategies = new XMLDataTreeStrategy[dataObjectsIn.length];
    DataTree[] tempDataTrees = new DataTree[dataObjectsIn.length];

    //Convert each XML data object to a data tree.
    for (int iter = 0; iter < tempXMLStrategies.length; iter++)
    {
      tempXMLStrategies[iter] = new XMLDataTreeStrategy();

      //All data trees will have the same ID at this point, but they will be merged into another data tree later.
      tempDataTrees[iter] = new DataTree( dataTreeToLoadIn.getName() );

      tempXMLStrategies[iter].loadDataTree( dataObjectsIn[iter], tempDataTrees[iter] );
    }

    //Merge each data tree into one larger data tree.
    for (DataTree tree : tempDataTrees)
    {
      // Merged in array order: for a node or attribute present in several objects, the last object
      // wins.
      dataTreeToLoadIn.addTree( tree );
    }

    return dataTreeToLoadIn.getName();
  }

  @Override
	public void storeDataTree( final IDataObject[] dataObjectIn, final DataTree dataTreeToStoreIn )
    throws IOException
  {
    throw new IOException("Not implemented yet.");
  }


  /**
   * Loads the XML data object into the data tree.
   */
  @Override
	public String loadDataTree( final IDataObject dataObjectIn, final DataTree dataTreeToLoadIn )
    throws IOException, InvalidDataTree
  {
    return xmlStrategy.loadDataTree( dataObjectIn, dataTreeToLoadIn );
  }

  @Override
	public void storeDataTree( final IDataObject dataObjectIn, final DataTree dataTreeToStoreIn )
    throws IOException
  {
    xmlStrategy.storeDataTree( dataObjectIn, dataTreeToStoreIn );
  }
}
