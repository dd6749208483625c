package onyx.printer.impl.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.impl.AbstractMediaGroup;
import onyx.repository.MediaGroupRepository;

/**
 * Media group kept in the repository: supports every operation, and saves, renames and removes
 * itself through its MediaGroupRepository.
 */
public class BasicMediaGroup extends AbstractMediaGroup
{
	public BasicMediaGroup(String name, IPrinter printer)
	{
		super(name, printer);
	}

	/** Makes a group with the state of another one; the medias are held in a set of its own. */
	public BasicMediaGroup(BasicMediaGroup group)
	{
		super(group.name, group.printer);
		repository = group.repository;
		// The set is new, but the medias in it are shared with group.
		medias = new HashSet<IMedia>(group.medias);
	}

	public boolean isSupported(IMediaGroup.SupportedOperation op)
	{
		return true;
	}

	/** @return the medias of this group that can be edited */
	public Collection<IMedia> getEditableMedias(boolean noError)
	{
		// Only editable medias are included; the checks are delegated to each media's isEditable.
		ArrayList<IMedia> editable = new ArrayList<IMedia>();
		for (IMedia media : getAllMedias())
		{
			if (media.isEditable(noError))
				editable.add(media);
		}
		return editable;
	}

	public void remove()
	{
		// The repository entry is deleted first, and the group then leaves its printer. With no
		// printer, only the repository entry goes.
		MediaGroupRepository.deleteMediaGroup(this);
		if (printer != null)
			printer.removeMediaGroup(this);
	}

	public void rename(String newName)
	{
		// Goes through the repository. setName changes only the in-memory name.
		MediaGroupRepository.renameMediaGroup(this, newName);
	}

	public void save()
	{
		MediaGroupRepository.saveMediaGroup(this);
	}

	public void setName(String name)
	{
		// Changes the name in memory only. It is not saved until save or rename is called.
		this.name = name;
	}
}
