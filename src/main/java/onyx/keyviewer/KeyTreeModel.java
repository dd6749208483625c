/*
 * Adapts a KeyModel's KeyItem hierarchy to Swing's tree model. Each query for root, child, child
 * count, child index or leaf state is answered from a KeyItem's getKeyItems list, not from
 * DefaultTreeModel's own node storage. The root is fixed when the model is built.
 */
package onyx.keyviewer;

import javax.swing.tree.DefaultTreeModel;

class KeyTreeModel extends DefaultTreeModel
{
	final KeyTree keyTree;

  // root of tree
  private KeyItem keyRoot;

  // constructor
  public KeyTreeModel(KeyTree parent, KeyModel keyModel)
  {
		// Passes null so the base class stores no root; getRoot below supplies keyRoot instead.
		super(null);
		this.keyTree = parent;
    // make root
    if(keyModel != null) {
	    keyRoot = keyModel.getKeyRoot();
    }
    else {
    	keyRoot = null;
    }
  }

  // get root
  public Object getRoot()
  {
    return keyRoot;
  }

  // get child count
  public int getChildCount(Object parent)
  {
    int numberOfChildren = 0;

    // The root case and the KeyItem case both read getKeyItems. An object that is neither reports
    // 0 children.
    if( parent.equals(keyRoot) )
    {
      numberOfChildren = keyRoot.getKeyItems().size();
    }
    else if( parent instanceof KeyItem )
    {
      numberOfChildren =
        ((KeyItem)parent).getKeyItems().size();
    }

    return numberOfChildren;
  }

  // get a child from parent
  public Object getChild(Object parent, int index)
  {
    Object child = null;

    if( parent.equals(keyRoot))
    {
      // List.get throws IndexOutOfBoundsException when index is outside 0 to size minus 1.
      child = keyRoot.getKeyItems().get(index);
    }
    else if( parent instanceof KeyItem )
    {
      child = ((KeyItem)parent).getKeyItems().get(index);
    }

    return child;
  }

  // get child index
  public int getIndexOfChild(Object parent, Object child)
  {
    int index = 0;

    if( parent instanceof KeyItem)
    {
      // indexOf gives -1 when the child is not in the list. A parent that is not a KeyItem gives
      // 0.
      index = ((KeyItem)parent).getKeyItems().indexOf(child);
    }

    return index;
  }

  // is leaf?
  public boolean isLeaf(Object node)
  {
    boolean state = false;

    if (node instanceof KeyItem) {
    	// A KeyItem with an empty child list is a leaf, so it gets no expand handle. Nodes that
    	// are not KeyItems are never reported as leaves.
    	if (((KeyItem) node).getKeyItems().size() == 0) {
    	    state = true;
    	}
    }
    return state;
  }

}
