/*
 * Each BasicMode object is one print mode's settings and colour data, filled by setters and add
 * methods and read back by getters. Ink restrictions, drop adjusts and transitions are Vectors
 * indexed by ink sequence position, and their getters return the live list. Level curves,
 * resolution scale adjusts and mode data come back as copies. Saving, renaming, deleting, ratings
 * and shared data go through static ModeRepository calls, while createModeData uses the mode's own
 * repository field. Whether the mode is editable depends only on whether any of its mode data is
 * encrypted.
 */
package onyx.printer.impl.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Resolution;
import onyx.printer.CMSType;
import onyx.printer.DotPattern;
import onyx.printer.DropAdjust;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.InkRestriction;
import onyx.printer.LevelCurve;
import onyx.printer.ProfileInformation;
import onyx.printer.ResScaleAdjust;
import onyx.printer.ScreenSetup;
import onyx.printer.Transition;
import onyx.printer.impl.AbstractMode;
import onyx.repository.ModeRepository;

/**
 * Print mode kept in the repository: holds the settings ModeRepository loads into it (resolution,
 * screening, ink configuration, restrictions, transitions, curves, raw printer settings) and its
 * colour data, and saves, renames and removes itself through its ModeRepository.
 */
public class BasicMode extends AbstractMode
{
	protected Resolution resolution;
	protected IDotPattern dotPattern;
	protected ScreenSetup screenSetup;
	protected InkConfig inkConfig;
	/**
	 * Slot i belongs to ink sequence position i; slots that setAt skips over hold null.
	 */
	protected Vector<InkRestriction> inkRestrictions = new Vector<InkRestriction>();
	protected Vector<DropAdjust> dropAdjusts = new Vector<DropAdjust>();
	protected Vector<Transition> transitions = new Vector<Transition>();
	/**
	 * Has no setter here; addLevelCurve is the only way in, and getLevelCurves hands out a copy.
	 */
	protected ArrayList<LevelCurve> levelCurves = new ArrayList<LevelCurve>();
	protected ArrayList<ResScaleAdjust> resScaleAdjusts = new ArrayList<ResScaleAdjust>();
	protected NamedNode printerSettings;
	protected ProfileInformation profileInformation;
	protected double userQualityAssessment;
	protected boolean customVardot;
	protected String customVardotFile;
	/**
	 * addModeData keeps entries unique, but setModeData takes whatever collection it is given.
	 */
	protected ArrayList<IModeData> modeData = new ArrayList<IModeData>();

	public BasicMode(String name, IMedia media)
	{
		super(name, media);
	}

	/** Takes over the state of another mode; the lists are its own, their items are shared. */
	public void copyFrom(BasicMode copy)
	{
		name = copy.name;
		media = copy.media;
		repository = copy.repository;
		printModeName = copy.printModeName;
		complete = copy.complete;
		resolution = copy.resolution;
		dotPattern = copy.dotPattern;
		screenSetup = copy.screenSetup;
		inkConfig = copy.inkConfig;
		inkRestrictions = new Vector<InkRestriction>(copy.inkRestrictions);
		dropAdjusts = new Vector<DropAdjust>(copy.dropAdjusts);
		transitions = new Vector<Transition>(copy.transitions);
		levelCurves = new ArrayList<LevelCurve>(copy.levelCurves);
		resScaleAdjusts = new ArrayList<ResScaleAdjust>(copy.resScaleAdjusts);
		// The node is the same object in both modes, so editing its children changes both modes'
		// settings.
		printerSettings = copy.printerSettings;
		profileInformation = copy.profileInformation;
		userQualityAssessment = copy.userQualityAssessment;
		customVardot = copy.customVardot;
		customVardotFile = copy.customVardotFile;
		modeData = new ArrayList<IModeData>(copy.modeData);
	}

	/**
	 * Every operation is reported as supported, whatever op is.
	 */
	@Override
	public boolean isSupported(SupportedOperation op)
	{
		return true;
	}

	/** The copy has lists of its own (see copyFrom). */
	@Override
	public BasicMode clone()
	{
		// copyFrom then replaces the list fields, so the clone and this mode do not add to or
		// remove from the same lists.
		BasicMode copy = (BasicMode) super.clone();
		// A null from super.clone is returned as it is, without copying.
		if (copy != null)
			copy.copyFrom(this);
		return copy;
	}

	/** A mode is editable unless one of its colour data files is encrypted (a system mode). */
	@Override
	public boolean isEditable(boolean leaveIfSystem)
	{
		// With no mode data the loop does not run and the mode counts as editable.
		for (IModeData data : modeData)
		{
			if (data.isEncrypted())
				return false;
		}
		return true;
	}

	@Override
	public boolean remove()
	{
		// The media drops the mode only after the repository reports a successful delete, so a
		// failed delete leaves it listed there.
		boolean removed = ModeRepository.deleteMode(this);
		if (removed && media != null)
			media.removeMode(this);
		return removed;
	}

	@Override
	public boolean rename(String newName)
	{
		return ModeRepository.renameMode(this, newName);
	}

	@Override
	public boolean save()
	{
		return ModeRepository.saveMode(this);
	}

	@Override
	public void setName(String name)
	{
		// Only the field changes; the repository is not told, unlike rename, which goes through
		// ModeRepository.
		this.name = name;
	}

	// Settings

	@Override
	public Resolution getResolution()
	{
		return resolution;
	}

	@Override
	public void setResolution(Resolution resolution)
	{
		this.resolution = resolution;
	}

	@Override
	public IDotPattern getDotPattern()
	{
		return dotPattern;
	}

	@Override
	public void setDotPattern(IDotPattern pattern)
	{
		dotPattern = pattern;
	}

	/** Takes the printer's dot pattern of that name, or a new pattern of the name when it has none. */
	@Override
	public void setDotPattern(String pattern)
	{
		// A missing media, media group or printer skips the search and ends in a new pattern
		// below.
		IMediaGroup group = media == null ? null : media.getMediaGroup();
		if (group != null && group.getPrinter() != null)
		{
			for (IDotPattern dp : group.getPrinter().getAllDotPatterns())
			{
				// The match is exact and case-sensitive, and the first pattern found in the
				// printer's list wins.
				if (dp.getName().equals(pattern))
				{
					dotPattern = dp;
					return;
				}
			}
		}
		// The new pattern is held only by this mode; it is not added to the printer's pattern
		// list.
		dotPattern = new DotPattern(pattern);
	}

	@Override
	public ScreenSetup getScreenSetup()
	{
		return screenSetup;
	}

	@Override
	public void setScreenSetup(ScreenSetup ssetup)
	{
		screenSetup = ssetup;
	}

	@Override
	public InkConfig getInkConfig()
	{
		return inkConfig;
	}

	@Override
	public void setInkConfig(InkConfig ink)
	{
		inkConfig = ink;
	}

	@Override
	public Vector<InkRestriction> getInkRestrictions()
	{
		// The live Vector is returned, so changes the caller makes to it change the mode.
		return inkRestrictions;
	}

	@Override
	public void setInkRestrictions(Vector<InkRestriction> restrictList)
	{
		// A null argument becomes an empty Vector, so the field is never null after this call; a
		// non-null Vector is kept itself, not copied.
		inkRestrictions = restrictList == null ? new Vector<InkRestriction>() : restrictList;
	}

	/** Sets the restriction at its place in the ink sequence, growing the list as needed. */
	@Override
	public void addInkRestriction(int sequenceindex, InkRestriction ir)
	{
		setAt(inkRestrictions, sequenceindex, ir);
	}

	@Override
	public Vector<DropAdjust> getDropAdjusts()
	{
		return dropAdjusts;
	}

	@Override
	public void setDropAdjusts(Vector<DropAdjust> droplist)
	{
		dropAdjusts = droplist == null ? new Vector<DropAdjust>() : droplist;
	}

	@Override
	public void addDropAdjust(int sequenceindex, DropAdjust da)
	{
		setAt(dropAdjusts, sequenceindex, da);
	}

	@Override
	public Vector<Transition> getTransitions()
	{
		return transitions;
	}

	@Override
	public void setTransitions(Vector<Transition> trnsSets)
	{
		transitions = trnsSets == null ? new Vector<Transition>() : trnsSets;
	}

	@Override
	public void addTransition(int sequenceindex, Transition t)
	{
		setAt(transitions, sequenceindex, t);
	}

	/**
	 * Puts item at index, first growing the list with null slots if it is too short.
	 */
	private static <T> void setAt(Vector<T> list, int index, T item)
	{
		// A negative index is ignored without an error, and the list is left as it was.
		if (index < 0)
			return;
		// For example, with 2 entries and index 4, setSize(5) adds nulls at 2 to 4, and set then
		// fills slot 4.
		if (index >= list.size())
			list.setSize(index + 1);
		list.set(index, item);
	}

	@Override
	public Collection<LevelCurve> getLevelCurves()
	{
		// A copy: adding to or removing from it leaves the mode's curves unchanged.
		return new ArrayList<LevelCurve>(levelCurves);
	}

	@Override
	public void addLevelCurve(LevelCurve lc)
	{
		// A null curve is ignored; the same curve may be added more than once.
		if (lc != null)
			levelCurves.add(lc);
	}

	@Override
	public Collection<ResScaleAdjust> getResScaleAdjusts()
	{
		return new ArrayList<ResScaleAdjust>(resScaleAdjusts);
	}

	@Override
	public void addResScaleAdjust(ResScaleAdjust rsa)
	{
		if (rsa != null)
			resScaleAdjusts.add(rsa);
	}

	/** @return the mode's settings node that has no field of its own (the driver's settings) */
	@Override
	public NamedNode getPrinterSettings()
	{
		return printerSettings;
	}

	@Override
	public void setPrinterSettings(NamedNode printerSettings)
	{
		this.printerSettings = printerSettings;
	}

	@Override
	public ProfileInformation getProfileInformation()
	{
		return profileInformation;
	}

	@Override
	public void setProfileInformation(ProfileInformation profile)
	{
		profileInformation = profile;
	}

	/** Reads the profile ratings file of the mode into its profile information. */
	@Override
	public void loadRatings(boolean includeVardot)
	{
		ModeRepository.loadRatings(this, false);
	}

	@Override
	public double getUserQualityAssessment()
	{
		return userQualityAssessment;
	}

	@Override
	public void setUserQualityAssessment(double rating)
	{
		userQualityAssessment = rating;
	}

	@Override
	public boolean hasCustomVardot()
	{
		return customVardot;
	}

	@Override
	public void setCustomVardot(boolean enabled)
	{
		customVardot = enabled;
	}

	@Override
	public String getCustomVardotFile()
	{
		return customVardotFile;
	}

	@Override
	public void setCustomVardotFile(String customVardotFile)
	{
		this.customVardotFile = customVardotFile;
	}

	// Colour data

	@Override
	public void addModeData(IModeData data)
	{
		// Nulls are ignored, and so is data already held by equals, so each entry appears once.
		if (data != null && !modeData.contains(data))
			modeData.add(data);
	}

	@Override
	public void clearModeData()
	{
		modeData.clear();
	}

	@Override
	public Collection<IModeData> getModeData()
	{
		return new ArrayList<IModeData>(modeData);
	}

	@Override
	public Collection<IModeData> getModeData(CMSType cmsType)
	{
		// A new list in mode data order; it is empty when no entry has that type.
		ArrayList<IModeData> ofType = new ArrayList<IModeData>();
		for (IModeData data : modeData)
		{
			// Types are compared by identity.
			if (data.getType() == cmsType)
				ofType.add(data);
		}
		return ofType;
	}

	@Override
	public void removeModeData(IModeData data)
	{
		// Removes the first entry equal to data; nothing happens if there is none.
		modeData.remove(data);
	}

	@Override
	public void setModeData(Collection<IModeData> data)
	{
		// The given collection is copied, so later changes to it do not reach the mode, and no
		// duplicate check is made.
		modeData = data == null ? new ArrayList<IModeData>() : new ArrayList<IModeData>(data);
	}

	/** Makes the data the default of its type: the other data of that type stop being default. */
	@Override
	public void setDefaultModeData(IModeData data)
	{
		// Only entries of the same type are changed; defaults of other types stay as they were.
		for (IModeData other : modeData)
		{
			if (other.getType() == data.getType())
				other.setDefault(other.equals(data));
		}
		// data is marked default even if it is not in this mode's list.
		data.setDefault(true);
	}

	/** Creates the table and swatch files of new colour data in the mode's folder and adds it. */
	@Override
	public IModeData createModeData(CMSType cmsType, String role)
	{
		// Without a repository nothing is created and null is returned.
		if (repository == null)
			return null;
		return repository.createModeData(this, cmsType, role);
	}

	@Override
	public IModeData createSharedModeData(IModeData src)
	{
		return ModeRepository.createSharedModeData(this, src);
	}

	@Override
	public IModeData shareModeData(IModeData data)
	{
		return ModeRepository.shareModeData(data);
	}
}
