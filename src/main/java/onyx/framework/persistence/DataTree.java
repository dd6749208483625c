/*
 * Holds a named tree in which every branch keeps three Hashtables: child branches by name, nodes
 * that map a name to an array of string values, and attributes that map a name to one string.
 * createBranch and addBranch set a new branch's parent to the creating tree's parent, or to the
 * creating tree when it has none. In a tree grown only by createBranch from one top-level tree,
 * every branch's parent is therefore that tree, so storeToAssociatedDataObject reaches its
 * associated data object in one step. Loading and saving go through an IDataTreeStrategy. addTree,
 * print and findNodeValue walk branches with an explicit stack, and toString walks them
 * recursively; since branches sit in a Hashtable, the order they are visited in is not defined.
 */
package onyx.framework.persistence;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

/**
 * A tree of uniquely named branches, each holding named nodes and attributes.
 * Nodes *should not* have the same name as branches.
 */
public class DataTree
{
  /**
   * Pluggable persistence for a tree. loadDataTree fills the given tree from the data object and
   * returns the name the tree should take, which the loading constructor stores as the tree's
   * final name.
   */
  public static interface IDataTreeStrategy
  {

    public String loadDataTree( final IDataObject dataObject, final DataTree dataTree ) throws IOException,
                                                                                                                                                  InvalidDataTree;


    /**
     * Writes the whole tree to the data object; both DataTree.storeDataTree and
     * storeToAssociatedDataObject end here.
     */
    public void storeDataTree( final IDataObject dataObject, final DataTree dataTree ) throws IOException;
  }


  private final String name;
  /**
   * Keyed by each branch's own name; createBranch and addBranch leave an existing entry in place,
   * so branch names stay unique within one branch.
   */
  private final Hashtable<String, DataTree> branches;
  /**
   * A single-value node is stored as a one-element array, and an array passed to addNode is kept
   * as given rather than copied.
   */
  private final Hashtable<String, String[]> nodes;
  /**
   * One string per name; unlike nodes, attributes are not counted by isEmpty and not shown by
   * print or toString.
   */
  private final Hashtable<String, String> attributes;

  /**
   * Set only on a tree whose parent is null, and read only by storeToAssociatedDataObject.
   */
  private IDataObject associatedDataObject;
  /**
   * Null marks a top-level tree; branch creation copies the creator's parent here, so a grandchild
   * points at the same tree as its own parent does, not at its parent.
   */
  private DataTree parent;


  public DataTree( final String nodeNameIn )
  {
    name = nodeNameIn;
    branches = new Hashtable<String, DataTree>();
    nodes = new Hashtable<String, String[]>();
    attributes = new Hashtable<String, String>();
  }

  public DataTree( final IDataObject dataObjectIn, final DataTree.IDataTreeStrategy strategyIn ) throws IOException,
                                                                                                                                                          InvalidDataTree
  {
    branches = new Hashtable<String, DataTree>();
    nodes = new Hashtable<String, String[]>();
    attributes = new Hashtable<String, String>();
    // The maps are created before the strategy runs because it fills them, and name is assigned
    // only after it returns, so getName() on this tree returns null during loadDataTree.
    name = strategyIn.loadDataTree( dataObjectIn, this );
  }

  /**
   * Used only by createBranch, which passes the top-level tree rather than necessarily the direct
   * owner.
   */
  private DataTree( final String nodeNameIn, final DataTree parentIn )
  {
    name = nodeNameIn;
    branches = new Hashtable<String, DataTree>();
    nodes = new Hashtable<String, String[]>();
    attributes = new Hashtable<String, String>();
    parent = parentIn;
  }

  public String getName()
  {
    return name;
  }

  public void storeDataTree( final IDataObject dataObjectIn, final DataTree.IDataTreeStrategy strategyIn ) throws IOException
  {
    strategyIn.storeDataTree( dataObjectIn, this );
  }

  /**
   * copy tree and branches found in the passed in tree to this DataTree's tree.
   */
  public void addTree( final DataTree treeIn )
  {
    // Depth-first copy; the root's own nodes and attributes are copied before the loop because the
    // loop only copies the contents of the branches it pushes.
    final Stack stack = new Stack();
    // Branches of this tree that receive the copies, kept in step with stack
    final Stack targetStack = new Stack();

    // Copy nodes and attributes for root branch (this)
    final String[] nodeNames = treeIn.getNodeNames();
    for( String nodeNameToAdd : nodeNames )
    {
      // A node or attribute of the same name already in this tree is overwritten, and each value
      // array ends up shared with treeIn rather than copied.
      addNode( nodeNameToAdd, treeIn.getNodeValues( nodeNameToAdd ) );
    }
    final String[] attributeNames = treeIn.getAttributeNames();
    for( String attributeNameToAdd : attributeNames )
    {
      addAttribute( attributeNameToAdd, treeIn.getAttributeValue( attributeNameToAdd ) );
    }

    stack.push( treeIn );
    targetStack.push( this );

    while( !stack.isEmpty() )
    {
      DataTree treeNodeToStudy = (DataTree)stack.pop();
      DataTree targetTree = (DataTree)targetStack.pop();
      DataTree[] branches = treeNodeToStudy.getBranchList();
      for( DataTree branchToAdd : branches )
      {
        stack.push( branchToAdd );
        // createBranch returns an existing branch of that name, so branches present in both trees
        // merge: if both have "a", one "a" remains, holding both sets of nodes, with treeIn's
        // values winning on name clashes.
        DataTree newNodeBranch = targetTree.createBranch( branchToAdd.getName() );
        targetStack.push( newNodeBranch );
        final String[] localNodeNames = branchToAdd.getNodeNames();
        for( String localNodeNameToAdd : localNodeNames )
        {
          newNodeBranch.addNode( localNodeNameToAdd, branchToAdd.getNodeValues( localNodeNameToAdd ) );
        }
        final String[] localAttributeNames = branchToAdd.getAttributeNames();
        for( String localAttributeNameToAdd : localAttributeNames )
        {
          newNodeBranch.addAttribute( localAttributeNameToAdd, branchToAdd.getAttributeValue( localAttributeNameToAdd ) );
        }
      }
    }
  }

  public DataTree createBranch( final String branchNameIn )
  {
    // When the name is taken, the existing branch is returned unchanged, so two calls with "x"
    // yield the same object.
    if( !branches.containsKey( branchNameIn ) )
    {
      branches.put( branchNameIn, new DataTree( branchNameIn, parent == null ? this : parent ) );
    }

    return findBranch( branchNameIn );
  }

  public void addBranch( final DataTree treeIn )
  {
    // With a duplicate name the call does nothing: the incoming tree is neither stored nor
    // re-parented.
    if( !branches.containsKey( treeIn.name ) )
    {
      branches.put( treeIn.name, treeIn );
      treeIn.parent = parent == null ? this : parent;
    }
  }

  public DataTree findBranch( final String branchNameIn )
  {
    return branches.get( branchNameIn );
  }

  public void removeBranch( final String branchNameIn )
  {
    branches.remove( branchNameIn );
  }

  public DataTree[] getBranchList()
  {
    final Collection nodeValues = branches.values();
    // Returns a new array in Hashtable order; later changes to the branch map do not affect it.
    return (DataTree[])nodeValues.toArray( new DataTree[nodeValues.size()] );
  }

  public DataTree[] getSortedBranchList( final Comparator<DataTree> comparatorIn )
  {
    final DataTree[] nodes = getBranchList();

    if( nodes == null )
    {
      return null;
    }

    // Sorts only the fresh array, so the branch map itself keeps no order.
    Arrays.sort( nodes, comparatorIn );

    return nodes;
  }


  public void addNode( final String nodeNameIn, final String valueIn )
  {
    // Wraps the single value so lookups always see an array; any existing node with this name is
    // replaced.
    nodes.put( nodeNameIn, new String[] { valueIn } );
  }

  public void addNode( final String nodeNameIn, final String[] valuesIn )
  {
    nodes.put( nodeNameIn, valuesIn );
  }

  public void addAttribute( final String nodeNameIn, final String valueIn )
  {
    attributes.put( nodeNameIn, valueIn );
  }

  public String getAttributeValue( final String nodeNameIn )
  {
    // Returns null both when no attributes exist and when the name is missing.
    if( ( attributes == null ) || ( attributes.size() == 0 ) )
    {
      return null;
    }

    return attributes.get( nodeNameIn );

  }

  public void removeAttribute( final String nodeNameIn )
  {
    attributes.remove( nodeNameIn );
  }

  public String[] getAttributeNames()
  {
    final Set nodesValues = attributes.keySet();
    return (String[])nodesValues.toArray( new String[nodesValues.size()] );
  }


  public String getNodeValue( final String nodeNameIn )
  {
    try
    {
      // A missing name makes get return null and the index throws; the exception is caught so the
      // method returns null. Otherwise only the first of several values is returned.
      return nodes.get( nodeNameIn )[0];
    }
    catch( NullPointerException npe )
    {
    }

    return null;
  }

  public String[] getNodeValues( final String nodeNameIn )
  {
    // A missing name gives an empty array, so callers such as addTree and print can loop without a
    // null check.
    return nodes.get( nodeNameIn ) == null ? new String[0] : nodes.get( nodeNameIn );
  }

  public void removeNode( final String nodeNameIn )
  {
    nodes.remove( nodeNameIn );
  }

  public String[] getNodeNames()
  {
    final Set nodesValues = nodes.keySet();
    return (String[])nodesValues.toArray( new String[nodesValues.size()] );
  }

	public boolean isEmpty()
	{
		// Attributes are not counted, so a branch holding only attributes reports itself empty.
		return nodes.isEmpty() && branches.isEmpty();
	}

  /**
   * Set the associated data object that storeToAssociatedDataObject writes to.
   */
  public void associateWithDataObject( final IDataObject dataObjectIn )
  {
    //only let the root DataTree be associated with the dataObject
    if( parent == null )
    {
      associatedDataObject = dataObjectIn;
    }
  }

  public void storeToAssociatedDataObject( final IDataTreeStrategy strategyIn ) throws IOException
  {
    // Follows the parent link upward; the tree at the top must have a data object from
    // associateWithDataObject, or a NullPointerException is thrown.
    if( parent != null )
    {
      parent.storeToAssociatedDataObject( strategyIn );
    }
    else if( associatedDataObject == null )
    {
      throw new NullPointerException( "No Associated Data Object" );
    }
    else
    {
      storeDataTree( associatedDataObject, strategyIn );
    }
  }


  public void print( final PrintStream outputStreamIn )
  {
    final Stack treeWorkingStack = new Stack();
    // A branch's line and its nodes are printed before its children are pushed, so each branch
    // appears above its children, and children are popped in reverse of getBranchList order.
    treeWorkingStack.push( this );

    int indent = -1;
    while( !treeWorkingStack.isEmpty() )
    {
      final DataTree currentWorkingTree = (DataTree)treeWorkingStack.pop();
      indent++;

      for( int i = 0; i < indent; i++ )
        outputStreamIn.print( "\t" );

      outputStreamIn.println( "branch: " + currentWorkingTree.getName() );
      final String[] localNodeNames = currentWorkingTree.getNodeNames();
      for( String localNodeNameToAdd : localNodeNames )
      {
        for( int i = 0; i < indent; i++ )
          outputStreamIn.print( "\t" );

        final String[] nodeValues = currentWorkingTree.getNodeValues( localNodeNameToAdd );
        outputStreamIn.print( "\tnode: " + localNodeNameToAdd + " values: " );
        for( String nodeValueToAdd : nodeValues )
        {
          outputStreamIn.print( nodeValueToAdd + ' ' );
        }
        outputStreamIn.println();
      }


      final DataTree[] branches = currentWorkingTree.getBranchList();
      for( DataTree branchToAdd : branches )
      {
        treeWorkingStack.push( branchToAdd );
      }
    }
  }

	public String toString()
	{
		final StringBuffer treeStr = new StringBuffer();
		// Each nesting level gets one more leading space, and every branch is closed with "(end
		// branch)".
		toStringLocal( this, treeStr, "" );
		return treeStr.toString();
	}

	private StringBuffer toStringLocal( DataTree treeIn, final StringBuffer bufferIn, final String indentIn )
	{
		bufferIn.append( indentIn + "branch: " + treeIn.getName() + '\n' );
		final String[] localNodeNames = treeIn.getNodeNames();
		for( String localNodeNameToAdd : localNodeNames )
		{
			bufferIn.append( indentIn + " node: " + localNodeNameToAdd + " values: " );
			final String[] nodeValues = treeIn.getNodeValues( localNodeNameToAdd );
			for( String nodeValueToAdd : nodeValues )
			{
				bufferIn.append( nodeValueToAdd + ' ' );
			}
			bufferIn.append( '\n' );
		}

		final DataTree[] branches = treeIn.getBranchList();
		for( DataTree branchToAdd : branches )
		{
			toStringLocal( branchToAdd, bufferIn, indentIn + " " );
		}
		bufferIn.append( indentIn + "(end branch)\n" );
		return bufferIn;
	}

	/**
	 * Searches the DataTree for a node with the given name.
	 * @param nodeNameIn the name of the node for which to search
	 * @return The value of the first occurring node with a name that matches the given name.
	 */
	public String findNodeValue( final String nodeNameIn )
	{
		// Each branch's own nodes are checked before its children are pushed, so a match in the
		// starting tree always wins; among branches, Hashtable order decides which match comes
		// first.
		final Stack treeWorkingStack = new Stack();
		treeWorkingStack.push( this );

		while( !treeWorkingStack.isEmpty() )
		{
			final DataTree currentWorkingTree = (DataTree)treeWorkingStack.pop();

			final String[] localNodeNames = currentWorkingTree.getNodeNames();
			if( localNodeNames != null )
			{
				for( String localNodeNameToAdd : localNodeNames )
				{
					if( localNodeNameToAdd.equals( nodeNameIn ) )
					{
						// Returns only the first value of the matched node; the method returns
						// null when no branch has a node with that name.
						return currentWorkingTree.getNodeValue( localNodeNameToAdd );
					}
				}
			}

			final DataTree[] branches = currentWorkingTree.getBranchList();
			for( DataTree branchToAdd : branches )
			{
				treeWorkingStack.push( branchToAdd );
			}
		}

		return null;
	}

}
