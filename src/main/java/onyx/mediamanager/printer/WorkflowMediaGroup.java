/*
 * Wraps a media group as a Swing tree node between its WorkflowPrinter parent and its
 * WorkflowMedia children, which come from the editable medias. Adding or removing a media updates
 * the base list first and then calls MediaTreeModel.childrenChanged.
 */
package onyx.mediamanager.printer;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

import onyx.mediamanager.media.MediaTreeModel;
import onyx.printer.IMedia;
import onyx.printer.IPrinter;
import onyx.printer.impl.basic.BasicMediaGroup;

public class WorkflowMediaGroup extends BasicMediaGroup implements TreeNode
{
	public WorkflowMediaGroup(BasicMediaGroup basicMediaGroup)
	{
		super(basicMediaGroup);
	}

	public WorkflowMediaGroup(String name, IPrinter printer)
	{
		super(name, printer);
	}


	/** Adds the media and tells the media tree. */
	@Override
	public void addMedia(IMedia media)
	{
		super.addMedia(media);
		MediaTreeModel.childrenChanged(this);
	}

	/** Removes the media and tells the media tree. */
	@Override
	public void removeMedia(IMedia media)
	{
		super.removeMedia(media);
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
		// Indexes the array view of the editable medias. An index outside it throws
		// ArrayIndexOutOfBoundsException, and a non-WorkflowMedia entry yields null.
		IMedia dst = (IMedia)getEditableMedias(false).toArray()[childIndex];
		if (dst instanceof WorkflowMedia)
			return (WorkflowMedia)dst;
		else
			return null;
	}

	public int getChildCount()
	{
		return getEditableMedias(false).size();
	}

	public int getIndex(TreeNode node)
	{
		// Only WorkflowMedia entries advance the index; an unmatched node gives 0.
		Collection medias = getEditableMedias(false);
		int index = 0;
		Iterator itr = medias.iterator();
		while ( itr.hasNext() ) {
			IMedia media = (IMedia)itr.next();
			if ( !(media instanceof WorkflowMedia) ) continue;
			if ( node.equals(media) )	return index;
			index++;
		}
		return 0;
	}

	public TreeNode getParent()
	{
		// The cast requires the owning printer to be a WorkflowPrinter.
		return (WorkflowPrinter) getPrinter();
	}

	public boolean isLeaf()
	{
		return (getChildCount() == 0);
	}
}
