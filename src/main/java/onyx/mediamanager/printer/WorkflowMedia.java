/*
 * Wraps a printer media as a Swing tree node whose children are its editable modes and whose
 * parent is its WorkflowMediaGroup. Adding or removing a mode changes the base list first and then
 * calls MediaTreeModel.childrenChanged, so the tree reads the new children. In the child order,
 * modes whose names are wrapped in braces come after all other modes. The child count covers every
 * editable mode.
 */
package onyx.mediamanager.printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

import onyx.mediamanager.media.MediaTreeModel;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.impl.basic.BasicMedia;

public class WorkflowMedia extends BasicMedia implements TreeNode
{

	public WorkflowMedia(BasicMedia basicMedia)
	{
		super(basicMedia);
	}

	public WorkflowMedia(String name, IMediaGroup mediaGroup)
	{
		super(name, mediaGroup);
	}

	/** Adds the mode and tells the media tree. */
	@Override
	public void addMode(IMode mode)
	{
		super.addMode(mode);
		MediaTreeModel.childrenChanged(this);
	}

	/** Removes the mode and tells the media tree. */
	@Override
	public void removeMode(IMode mode)
	{
		super.removeMode(mode);
		MediaTreeModel.childrenChanged(this);
	}

	public Enumeration children()
	{
		return null;
	}

	public boolean getAllowsChildren()
	{
		return true;
	}

	public TreeNode getChildAt(int childIndex)
	{
		// Positions list plain-named modes first, in list order, and then brace-wrapped names. For
		// modes "A", "{B}", "C", index 0 gives A, 1 gives C and 2 gives {B}. A match that is not a
		// WorkflowMode, or an index past the end, yields null.
		ArrayList l = getEditableModes(false);
		// Counts names that start with "{" and end with "}"; these modes take the last positions.
		int n_partial_res = 0;
		for (Iterator itr = l.iterator(); itr.hasNext();) {
			IMode tmpmode = (IMode) itr.next();
			String tmpname = tmpmode.getName();
			if (tmpname.startsWith("{") && tmpname.endsWith("}")) {
				n_partial_res++;
			}
		}
		//Non partial res
		if (childIndex < l.size() - n_partial_res) {
			int c = 0;
			for (int cc = 0; cc < l.size(); cc++) {
				String tmpname = ((IMode)l.get(cc)).getName();
				if (tmpname.startsWith("{") && tmpname.endsWith("}")) continue;

				if (c == childIndex) {
					IMode tmpres = (IMode)l.get(cc);
					if ( tmpres instanceof WorkflowMode )
					return (WorkflowMode)tmpres;
				}
				c++;
			}
			//Partial res
		} else {
			// Brace-named positions start right after the plain ones, so c begins at the plain
			// count.
			int c = l.size() - n_partial_res;
			for (int cc = 0; cc < l.size(); cc++) {
				String tmpname = ((IMode)l.get(cc)).getName();
				if (!(tmpname.startsWith("{") && tmpname.endsWith("}"))) continue;

				if (c == childIndex) {
					IMode tmpres = (IMode)l.get(cc);
					if ( tmpres instanceof WorkflowMode )
					return (WorkflowMode)tmpres;

				}
				c++;
			}
		}

		return null;
	}

	public int getChildCount()
	{
		return getEditableModes(false).size();
	}

	public int getIndex(TreeNode node)
	{
		// Only WorkflowMode entries advance the index, taken in the list's own order; a node that
		// is not found gives 0.
		Collection modes = getEditableModes(false);
		int index = 0;
		Iterator itr = modes.iterator();
		while (itr.hasNext()) {
			IMode mode = (IMode) itr.next();
			if (!(mode instanceof WorkflowMode))	continue;
			if ( node.equals(mode) )	return index;
			index++;
		}
		return 0;
	}

	public TreeNode getParent()
	{
		// The cast requires the owning group to be a WorkflowMediaGroup; any other group type
		// throws ClassCastException.
		return (WorkflowMediaGroup) getMediaGroup();
	}

	public boolean isLeaf()
	{
		return (getChildCount() == 0);
	}
}
