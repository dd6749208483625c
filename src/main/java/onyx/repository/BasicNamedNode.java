package onyx.repository;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import onyx.framework.repository.NamedNode;

/**
 * Tree node that keeps its children in insertion order and a back-reference to its parent. Linking
 * methods accept only BasicNamedNode parents, because they edit the parent's child list directly.
 */
public class BasicNamedNode implements NamedNode {
	
	/** The name of this NamedNode */
	private String name;
	/** The attributes of this NamedNode */
	private HashMap<String, String> attributes;
	/** The children of this NamedNode */
	private LinkedList<NamedNode> children;
	/** The parent of this NamedNode */
	private NamedNode parent;
	
	/** 
	 * Creates a NamedNode with the specified name.
	 * 
	 * @param name the name for the new NamedNode
	 */
	public BasicNamedNode(String name) {
		this.name = name;
		// Each node starts with its own empty attribute map and child list, so nodes never share
		// mutable state.
		this.attributes = new HashMap<String, String>();
		this.children = new LinkedList<NamedNode>();
	} //end constructor(String)

	/** 
	 * Creates a NamedNode with the specified name and attributes.
	 * 
	 * @param name the name for the new NamedNode
	 * @param attributes the attributes for this NamedNode
	 */
	public BasicNamedNode(String name, HashMap<String, String> attributes) {
		// Reuses the single-name constructor, then replaces its empty map with the caller's map.
		// That map is kept by reference, so later changes on either side are seen by both.
		this(name);
		this.attributes = attributes;
		this.children = new LinkedList<NamedNode>();
	} //end constructor(String, HashMap)

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	} //end getName


	/**
	 * {@inheritDoc}
	 */
	public Collection<NamedNode> getChildren() {
		// Returns a copy, so callers may add to or remove from the result without changing this
		// node's children.
		return new LinkedList<NamedNode>(children);
	} //end getChildren


	/**
	 * {@inheritDoc}
	 */
	public NamedNode getChild(String name) {
		return getChild(name, false);
	} //end getChild(String)


	/**
	 * {@inheritDoc}
	 */
	public NamedNode getChild(String name, boolean ignoreCase) {
		// Linear scan in child order. When several children have the same name, the first one
		// wins.
		for(NamedNode nde : children) {
			if(ignoreCase) {
				if(nde.getName().equalsIgnoreCase(name))
					return nde;
			}
			else if(nde.getName().equals(name))
				return nde;
		} //end foreach

		// Null means no child matched, including when there are no children at all.
		return null;
	} //end getChild(String, boolean)


	/**
	 * {@inheritDoc}
	 */
	public String getAttribute(String key) {
		return attributes.get(key);
	} //end getAttribute


	/**
	 * {@inheritDoc}
	 */
	public Map<String, String> getAttributes() {
		// Returns the live map, not a copy. Edits to it change this node's attributes directly.
		return attributes;
	} //end getAttributes


	/**
	 * {@inheritDoc}
	 */
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	} //end setAttribute


	/**
	 * {@inheritDoc}
	 */
	public void setName(String name) {
		this.name = name;		
	} //end setName


	/**
	 * Get the NamedNode that is the parent of this NamedNode. This will be null
	 * if this is the root NamedNode.
	 * 
	 * @return NamedNode which is the parent of this NamedNode
	 */
	public NamedNode getParent() {
		return parent;
	} //end getParent


	/**
	 * {@inheritDoc}
	 */
	public void addTo(NamedNode node) {
		// A null parent is silently ignored and leaves the parent link unchanged.
		if(node == null)
			return;
		if(!(node instanceof BasicNamedNode))
			throw new UnsupportedOperationException("NamedNode is not instance of BasicNamedNode");

		BasicNamedNode bnn = (BasicNamedNode) node;
		// Only the new parent is updated. If this node is still in another parent's child list, it
		// stays there, so call detach first when moving a node.
		this.parent = node;
		bnn.children.addLast(this);
	} //end addTo


	/**
	 * Inserts this NamedNode into the NamedNode that is passed in to this method
	 * at the begining of the child list.
	 * 
	 * @param node NamedNode to have this NamedNode inserted into
	 */
	public void insertInto(NamedNode node) {
		if(node == null)
			return;
		if(!(node instanceof BasicNamedNode))
			throw new UnsupportedOperationException("NamedNode is not instance of BasicNamedNode");

		BasicNamedNode bnn = (BasicNamedNode) node;
		this.parent = node;
		// Places this node first, ahead of existing children; addTo places it last.
		bnn.children.addFirst(this);
	} //end insertInto


	/**
	 * Adds this NamedNode to the passed in parent, before the given child.
	 * If the child is not found, this NamedNode is added at the end.
	 * 
	 * @param node NamedNode to have this NamedNode inserted into
	 * @param before child of node that this NamedNode is placed before
	 */
	public void addBefore(NamedNode node, NamedNode before) {
		if(node == null)
			return;
		if(!(node instanceof BasicNamedNode))
			throw new UnsupportedOperationException("NamedNode is not instance of BasicNamedNode");

		BasicNamedNode bnn = (BasicNamedNode) node;
		this.parent = node;

		// indexOf compares with equals. This class does not override equals, so the match is by
		// identity. A null or unknown child gives -1 and falls through to an append.
		int i = bnn.children.indexOf(before);
		if(i == -1) {
			bnn.children.add(this);
		}
		else {
			// Inserting at the child's index shifts that child and every later one right by one.
			// With children [a, b], addBefore(p, b) gives [a, this, b].
			bnn.children.add(i, this);
		}

	} //end addBefore


	/**
	 * {@inheritDoc}
	 */
	public void detach() {
		// Removes this node from its parent's list only when the parent is a BasicNamedNode. The
		// parent link is cleared in every case.
		if(parent != null && parent instanceof BasicNamedNode) {
			((BasicNamedNode) parent).remove(this);
		}
		parent = null;
	} //end detach


	/**
	 * {@inheritDoc}
	 */
	public void clearChildren() {
		// The removed children keep their parent field pointing here, so isRoot stays false for
		// them.
		children.clear();
	} //end clearChildren
	
	
	/**
	 * Is this NamedNode the root. I.e. does this NamedNode have any parents.
	 * 
	 * @return true if this NamedNode does not have any parents and false if this
	 * 		NamedNode has at least one parent
	 */
	public boolean isRoot() {
		return parent == null;
	} //end isRoot


	/**
	 * Is this NamedNode a leaf. I.e. does this NamedNode have any children
	 * 
	 * @return true if this NamedNode does not have any children and false if
	 * 		this NamedNode has at least one child
	 */
	public boolean isLeaf() {
		return children.size() == 0;
	} //end isLeaf


	/**
	 * Get the number of children this NamedNode has.
	 * 
	 * @return the number of children this NamedNode has
	 */
	public int getChildCount() {
		return children.size();
	} //end getChildCount


	/**
	 * Get a new NamedNode that has the specified name. This NamedNode is not
	 * part of the tree and has no children.
	 * 
	 * @param name for new NamedNode
	 * @return NamedNode which is not part of the tree and has no children
	 */
	public NamedNode createNamedNode(String name) {
		// The new node is unattached. The caller must add it with addTo, insertInto or addBefore.
		return new BasicNamedNode(name);
	} //end createNamedNode
	
	
	/**
	 * Remove a NamedNode from this NamedNode's child list.
	 * 
	 * @param nde NamedNode to remove from the child list
	 */
	public void remove(BasicNamedNode nde) {
		if(nde == null)
			return;
		children.remove(nde);
	} //end remove
	
	/**
	 * Get a String representation of this object.
	 * 
	 * @return String representation of this object
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		sb.append(getName());
		sb.append(' ');
		sb.append(getAttributes());
		sb.append(')');
		return sb.toString();
	} //end toString

	
	
}
