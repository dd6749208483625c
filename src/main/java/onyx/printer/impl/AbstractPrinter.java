/*
 * Provides a base printer implementation that keeps a decoded name, a repository link and the set
 * of media groups belonging to the printer. Every capability, ink, page-size and screen operation
 * throws UnsupportedOperationException until a subclass overrides it. Media groups and the printer
 * are linked both ways: addMediaGroup records the group and points it back at this printer, and
 * setRepository hands each held group a repository from MediaGroupRepository. Reads go through
 * getMediaGroups, which loads groups from PrinterRepository when the set is empty and a repository
 * is attached. As a result, getMediaGroup and createNewMediaGroup see stored groups as well as
 * added ones.
 */
package onyx.printer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import onyx.framework.repository.NamedNode;
import onyx.printer.ColorInfo;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.PrinterCapabilities;
import onyx.printer.ResData;
import onyx.printer.ScreenSetup;
import onyx.repository.MediaGroupRepository;
import onyx.repository.PrinterRepository;
import onyx.repository.SystemRepository;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

public abstract class AbstractPrinter implements IPrinter
{
	protected String name;
	protected PrinterRepository repository;
	/**
	 * A HashSet, so membership and duplicates are decided by the groups' equals and hashCode; it
	 * is never handed out directly, because getMediaGroups returns a sorted copy.
	 */
	protected Collection<IMediaGroup> mediaGroups;

	public AbstractPrinter(String name)
	{
		try {
			// Percent-escapes in the name are decoded; on FileSystemException the name is kept as
			// given.
			this.name=UriParser.decode(name);
		} catch (FileSystemException e) {
			this.name=name;
		}
		mediaGroups=new HashSet<IMediaGroup>();
	}

	@Override
	public abstract boolean isSupported(SupportedOperation op);

//
// Queries and Specific operations
//

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public PrinterRepository getRepository()
	{
		return repository;
	}

	@Override
	public void setRepository(PrinterRepository repository)
	{
		this.repository=repository;
		// Only groups already held are updated here; a group added later keeps whatever repository
		// it was given.
		for (IMediaGroup group : mediaGroups)
		{
			group.setRepository(MediaGroupRepository.getRepository(group, true));
		}
	}


	@Override
	public void addMediaGroup(IMediaGroup mediaGroup)
	{
		// The contains check keeps the set free of equal duplicates, and setPrinter is called only
		// when the group does not already report this printer, so re-adding an already linked
		// group changes nothing.
		if (!mediaGroups.contains(mediaGroup)) mediaGroups.add(mediaGroup);
		if (!this.equals(mediaGroup.getPrinter())) mediaGroup.setPrinter(this);
	}

	@Override
	public IMediaGroup createNewMediaGroup(String name, String defaultName)
	{
		// The requested name is tried first, then defaultName followed by 1, 2, 3 and so on: if
		// Paper and Group1 both exist, createNewMediaGroup("Paper", "Group") yields Group2. The
		// loop goes through getMediaGroup, which may first load stored groups from the repository.
		String uniqueName = name;
		int n = 1;
		while (getMediaGroup(uniqueName) != null)
			uniqueName = defaultName + n++;
		// The new group is linked to this printer and then saved, so it is stored as soon as it is
		// created.
		IMediaGroup mediaGroup = SystemRepository.getInstance().getPrinterFactory().createMediaGroup(uniqueName, this);
		addMediaGroup(mediaGroup);
		mediaGroup.save();
		return mediaGroup;
	}

	@Override
	public void removeMediaGroup(IMediaGroup mediaGroup)
	{
		// The set is rebuilt from a snapshot, keeping every group that is not the very same object
		// as the argument; an equal but separate instance is kept, and a group that is not held
		// leaves the set unchanged.
		HashSet<IMediaGroup> temp = new HashSet<IMediaGroup>(mediaGroups);
		mediaGroups.clear();
		Iterator<IMediaGroup> it = temp.iterator();
		while (it.hasNext())
		{
			IMediaGroup group = it.next();
			if (group != mediaGroup) mediaGroups.add(group);
		}
	}

	@Override
	public void clearMediaGroups()
	{
		// After clearing, the next getMediaGroups call reloads groups from the repository if one
		// is attached.
		mediaGroups.clear();
	}

	public Collection<IMedia> getAllMedias()
	{
		// Medias from all groups are concatenated without removing repeats and then sorted by
		// their natural order, unlike getMedias, which returns a TreeSet.
		ArrayList<IMedia> medias = new ArrayList<IMedia>();
		for(IMediaGroup mediaGroup : mediaGroups)
		{
			medias.addAll(new ArrayList<IMedia>(mediaGroup.getAllMedias()));
		}
		Collections.sort(medias);
		return medias;
	}

	@Override
	public Collection<IMedia> getMedias(IMediaGroup mediaGroup)
	{
		// Membership is checked with equals on the held set, and a group that is not held gives an
		// empty set, not null. As a TreeSet, the result drops medias that compare as equal and
		// iterates in sorted order.
		if (mediaGroups.contains(mediaGroup))
			return new TreeSet<IMedia>(mediaGroup.getAllMedias());
		return new TreeSet<IMedia>();
	}

	@Override
	public IMediaGroup getMediaGroup(String name)
	{
		for (IMediaGroup grp:getMediaGroups()) {
			// Names must match exactly, case included; null is returned when no group matches.
			if (grp.getName().equals(name)) {
				return grp;
			}
		}
		return null;

	}

	@Override
	public Collection<IMediaGroup> getMediaGroups()
	{
		// Groups are loaded lazily, only when the set is empty and a repository is attached; a
		// printer with no groups and no repository simply returns an empty list. Sorting relies on
		// the natural order of IMediaGroup.
		if ((mediaGroups==null || mediaGroups.size()==0)&&getRepository()!=null) PrinterRepository.loadMediaGroups(this);
		ArrayList<IMediaGroup> ret = new ArrayList<IMediaGroup>(mediaGroups);
		Collections.sort(ret);
		return ret;
	}

	@Override
	public String toString()
	{
		return getName();
	}


	@Override
	public void addColorSetup(ColorInfo colorInfo)
	{
		// Every operation from here to the end is a default that throws
		// UnsupportedOperationException, so each subclass must override the ones it supports; none
		// of them returns an empty or default value.
		throw new UnsupportedOperationException("addColorSetup not supported");
	}

	@Override
	public void addDotPattern(IDotPattern dotPattern)
	{
		throw new UnsupportedOperationException("addDotPattern not supported");
	}

	@Override
	public void addInkConfiguration(InkConfig inkConfig)
	{
		throw new UnsupportedOperationException("addInkConfiguration not supported");
	}

	@Override
	public void editInkConfiguration(String inkConfigName)
	{
		throw new UnsupportedOperationException("editInkConfiguration not supported");
	}

	@Override
	public void removeInkConfiguration(String inkConfigName)
	{
		throw new UnsupportedOperationException("removeInkConfiguration not supported");
	}

	@Override
	public void addPageSize(PageSize pageSize)
	{
		throw new UnsupportedOperationException("addPageSize not supported");
	}

	@Override
	public void addPortName(String portName)
	{
		throw new UnsupportedOperationException("addPortName not supported");
	}

	@Override
	public void addResData(ResData resData)
	{
		throw new UnsupportedOperationException("addResData not supported");
	}

	@Override
	public void addScreenSetup(ScreenSetup screenSetup)
	{
		throw new UnsupportedOperationException("addScreenSetup not supported");
	}

	@Override
	public void enableInkConfiguration(String inkConfigName, boolean enable)
	{
		throw new UnsupportedOperationException("enableInkConfiguration not supported");
	}

	@Override
	public void enablePageSize(PageSize pageSize, boolean enable)
	{
		throw new UnsupportedOperationException("enablePageSize not supported");
	}

	@Override
	public void enableResolution(ResData resId, boolean enable)
	{
		throw new UnsupportedOperationException("enableResolution not supported");
	}

	@Override
	public Collection<ColorInfo> getAllColorSetups()
	{
		throw new UnsupportedOperationException("getAllColorSetups not supported");
	}

	@Override
	public ArrayList<IDotPattern> getAllDotPatterns()
	{
		throw new UnsupportedOperationException("getAllDotPatterns not supported");
	}

	@Override
	public Collection<InkConfig> getAllInkConfigurations()
	{
		throw new UnsupportedOperationException("getAllInkConfigurations not supported");
	}

	@Override
	public Collection<PageSize> getAllPageSizes()
	{
		throw new UnsupportedOperationException("getAllPageSizes not supported");
	}

	@Override
	public Collection<ResData> getAllResData()
	{
		throw new UnsupportedOperationException("getAllResData not supported");
	}

	@Override
	public IMedia getCurrentMedia()
	{
		throw new UnsupportedOperationException("getCurrentMedia not supported");
	}

	@Override
	public PageSize getDefaultPageSize()
	{
		throw new UnsupportedOperationException("getDefaultPageSize not supported");
	}

	@Override
	public Collection<ColorInfo> getEnabledColorSetups()
	{
		throw new UnsupportedOperationException("getEnabledColorSetups not supported");
	}

	@Override
	public ArrayList<IDotPattern> getEnabledDotPatterns()
	{
		throw new UnsupportedOperationException("getEnabledDotPatterns not supported");
	}

	@Override
	public Collection<String> getEnabledInkConfigurations()
	{
		throw new UnsupportedOperationException("getEnabledInkConfigurations not supported");
	}

	@Override
	public Collection<PageSize> getEnabledPageSizes()
	{
		throw new UnsupportedOperationException("getEnabledPageSizes not supported");
	}

	@Override
	public Collection<ResData> getEnabledResData()
	{
		throw new UnsupportedOperationException("getEnabledResData not supported");
	}

	@Override
	public Collection<ResData> getEnabledResData(String inkSetup, String screenSetup)
	{
		throw new UnsupportedOperationException("getEnabledResData not supported");
	}

	@Override
	public Collection<IDotPattern> getEnabledScreens()
	{
		throw new UnsupportedOperationException("getEnabledScreens not supported");
	}

	@Override
	public PageSize getPageSize(String name)
	{
		throw new UnsupportedOperationException("getPageSize not supported");
	}

	@Override
	public ArrayList<String> getPortList()
	{
		throw new UnsupportedOperationException("getPortList not supported");
	}

	@Override
	public Collection<NamedNode> getPrinterSettings()
	{
		throw new UnsupportedOperationException("getPrinterSettings not supported");
	}

	@Override
	public Collection<IDotPattern> getScreens()
	{
		throw new UnsupportedOperationException("getScreens not supported");
	}

	@Override
	public boolean hasAbility(PrinterCapabilities capability)
	{
		throw new UnsupportedOperationException("hasAbility not supported");
	}

	@Override
	public boolean hasContoneInkConfig()
	{
		throw new UnsupportedOperationException("hasContoneInkConfig not supported");
	}

	@Override
	public boolean hasHalftoneInkConfig()
	{
		throw new UnsupportedOperationException("hasHalftoneInkConfig not supported");
	}

	@Override
	public boolean isActive()
	{
		throw new UnsupportedOperationException("isActive not supported");
	}

	@Override
	public boolean isEnabledPageSize(PageSize pageSize)
	{
		throw new UnsupportedOperationException("isEnabledPageSize not supported");
	}

	@Override
	public void removeDotPattern(IDotPattern dotPattern)
	{
		throw new UnsupportedOperationException("removeDotPattern not supported");
	}

	@Override
	public void removeResData(ResData resData)
	{
		throw new UnsupportedOperationException("removeResData not supported");
	}

	@Override
	public void removeScreenSetup(ScreenSetup screenSetup)
	{
		throw new UnsupportedOperationException("removeScreenSetup not supported");
	}

	@Override
	public void setActive(boolean active)
	{
		throw new UnsupportedOperationException("setActive not supported");
	}

	@Override
	public void setDefaultPageSize(PageSize pagesize)
	{
		throw new UnsupportedOperationException("setDefaultPageSize not supported");
	}

	@Override
	public void setPrinterSettings(Collection<NamedNode> settings)
	{
		throw new UnsupportedOperationException("setPrinterSettings not supported");
	}

	@Override
	public boolean supportsVarDot()
	{
		throw new UnsupportedOperationException("supportsVarDot not supported");
	}

	@Override
	public void save()
	{
		throw new UnsupportedOperationException("addColorSetup not supported");
	}
}
