package onyx.framework.repository;

import java.util.Collection;
import java.util.Map;

/**
 * A named node of a settings tree: it holds string attributes and an ordered list of child nodes.
 */
public interface NamedNode
{
	/** @return the name of this node */
	public String getName();

	/** @param name the new name of this node */
	public void setName(String name);

	/** @return the children of this node, in order */
	public Collection<NamedNode> getChildren();

	/** @return the first child with the given name, or null */
	public NamedNode getChild(String name);

	/** @return the first child with the given name (compared ignoring case if asked), or null */
	public NamedNode getChild(String name, boolean ignoreCase);

	/** @return the value of the attribute, or null */
	public String getAttribute(String key);

	/** @return the attributes of this node */
	public Map<String, String> getAttributes();

	/** Sets the value of an attribute. */
	public void setAttribute(String key, String value);

	/** Adds this node as the last child of the given node. */
	public void addTo(NamedNode node);

	/** Removes this node from its parent. */
	public void detach();

	/** Removes all children of this node. */
	public void clearChildren();

	/** @return the number of children of this node */
	public int getChildCount();

	/** @return true when this node has no children */
	public boolean isLeaf();

	/** @return a new node of the given name, not attached to any tree */
	public NamedNode createNamedNode(String name);
}
