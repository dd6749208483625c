package onyx.framework.persistence;

import java.io.IOException;

/**
 * A strategy that can also load one data tree from several data objects.
 */
public interface IMultipleDataObjectDataTreeStrategy extends DataTree.IDataTreeStrategy
{
  /**
   * Loads one tree from all the given data objects together.
   */
  String loadDataTree( final IDataObject[] dataObjectsIn, final DataTree dataTreeToLoadIn ) throws IOException,
      InvalidDataTree;

  void storeDataTree( final IDataObject[] dataObjectsIn, final DataTree dataTreeToStoreIn ) throws IOException;
}
