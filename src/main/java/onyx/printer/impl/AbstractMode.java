/*
 * Provides a base printing-mode implementation that holds a decoded name, its media, a repository
 * link, a print mode name and a completeness flag. Every other IMode operation throws
 * UnsupportedOperationException until a subclass overrides it. Subclasses must implement
 * isSupported, which gates both copy methods: without EDIT support they throw before
 * ModeRepository is reached. The repository is attached separately from construction, and
 * setComplete reports to ModeRepository only once one is present. Modes sort by name ignoring
 * case, and toString returns the name so lists can display modes directly.
 */
package onyx.printer.impl;

import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Resolution;
import onyx.printer.CMSType;
import onyx.printer.DropAdjust;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.InkRestriction;
import onyx.printer.LevelCurve;
import onyx.printer.ProfileInformation;
import onyx.printer.ResScaleAdjust;
import onyx.printer.ScreenSetup;
import onyx.printer.Transition;
import onyx.repository.ModeRepository;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

public abstract class AbstractMode implements IMode
{
	/**
	 * Stored after URI percent-decoding in the constructor; it is the key used by compareTo and
	 * the value returned by toString.
	 */
	protected String name;
	/**
	 * Null until setRepository is called; setComplete checks it before notifying ModeRepository.
	 */
	protected ModeRepository repository;
	protected IMedia media;
	/**
	 * The constructor does not set it, so it stays null until setPrintModeName is called.
	 */
	protected String printModeName;
	/**
	 * Starts false; change it through setComplete so that an attached repository is told as well.
	 */
	protected boolean complete = false;


	public AbstractMode(String name, IMedia media)
	{
		// Decodes URI escapes, so a name such as My%20Mode is kept as My Mode; if decoding throws
		// FileSystemException, the raw name is kept unchanged.
		try {
			this.name=UriParser.decode(name);
		} catch (FileSystemException e) {
			this.name=name;
		}
		this.media=media;
	}

	@Override
	public abstract boolean isSupported(SupportedOperation op);

	/*
	 * (non-Javadoc)
	 * @see onyx.printer.IMode#clone()
	 */
	@Override
	public IMode clone()
	{
		AbstractMode copy;
		// super.clone makes a field-by-field copy, so printModeName is carried over too, and the
		// copy shares the same media and repository objects rather than duplicates of them.
		try {
			copy = (AbstractMode)super.clone();
			copy.name=name;
			copy.media=media;
			copy.repository=repository;
			copy.complete=complete;
		} catch (CloneNotSupportedException e) {
			// Returns null instead of rethrowing, so callers must check the result.
			return null;
		}
		return copy;
	}


	@Override
	public boolean copy(String name)
	{
		// The EDIT check comes first, so a read-only subclass throws before the repository is
		// consulted; the result is true only when ModeRepository.copyMode returns a new mode.
		if (!isSupported(SupportedOperation.EDIT)) throw new UnsupportedOperationException("copy not supported");
		return ModeRepository.copyMode(this,name)!=null;
	}

	@Override
	public IMode copy(IMedia media)
	{
		if (!isSupported(SupportedOperation.EDIT)) throw new UnsupportedOperationException("copy not supported");
		// A null target gives null, and a target equal to the current media returns this mode
		// itself instead of a duplicate; only other media reach ModeRepository.copyMode.
		if (media==null) return null;
		if (media.equals(this.media)) return this;
		return ModeRepository.copyMode(this,media);
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setRepository(ModeRepository repository)
	{
		this.repository=repository;
	}

	@Override
	public ModeRepository getRepository()
	{
		return repository;
	}

	@Override
	public IMedia getMedia()
	{
		return media;
	}

	@Override
	public void setMedia(IMedia media) {
		this.media = media;
	}

	@Override
	public String getPrintModeName()
	{
		return printModeName;
	}

	@Override
	public void setPrintModeName(String printModeName)
	{
		this.printModeName=printModeName;
	}

	@Override
	public boolean isComplete()
	{
		return complete;
	}

	@Override
	public void setComplete(boolean complete)
	{
		// The field is updated before the repository call, so markValid sees the new state; a mode
		// without a repository only changes its local flag.
		this.complete = complete;
		if (repository!=null) ModeRepository.markValid(this,complete);
	}

	@Override
	public int compareTo(IMode o)
	{
		// Any IMode that is not an AbstractMode sorts before this one. Otherwise names compare
		// case-insensitively, so alpha comes before Beta, and Mode and MODE compare as equal.
		if (!(o instanceof AbstractMode)) return -1;
		return name.compareToIgnoreCase(((AbstractMode)o).name);
	}

	@Override
	public String toString()
	{
		return getName();
	}

//
// Method stubs below...
//

	@Override
	public boolean isEditable(boolean leaveIfSystem)
	{
		// Every operation from here down is a default that throws UnsupportedOperationException
		// rather than returning an empty or default value, so a subclass must override each
		// operation it offers, and an unimplemented call fails immediately.
		throw new UnsupportedOperationException("isEditable not supported");
	}
	@Override
	public void addDropAdjust(int sequenceindex, DropAdjust da)
	{
		throw new UnsupportedOperationException("addDropAdjust not supported");
	}
	@Override
	public void addInkRestriction(int sequenceindex, InkRestriction ir)
	{
		throw new UnsupportedOperationException("addInkRestriction not supported");
	}
	@Override
	public void addLevelCurve(LevelCurve lc)
	{
		throw new UnsupportedOperationException("addLevelCurve not supported");
	}
	@Override
	public void addResScaleAdjust(ResScaleAdjust rsa)
	{
		throw new UnsupportedOperationException("addResScaleAdjust not supported");
	}
	@Override
	public void addTransition(int sequenceindex, Transition t)
	{
		throw new UnsupportedOperationException("addTransition not supported");
	}
	@Override
	public String getCustomVardotFile()
	{
		throw new UnsupportedOperationException("getCustomVardotFile not supported");
	}
	@Override
	public IDotPattern getDotPattern()
	{
		throw new UnsupportedOperationException("getDotPattern not supported");
	}
	@Override
	public Vector<DropAdjust> getDropAdjusts()
	{
		throw new UnsupportedOperationException("getDropAdjusts not supported");
	}
	@Override
	public InkConfig getInkConfig()
	{
		throw new UnsupportedOperationException("getInkConfig not supported");
	}
	@Override
	public Vector<InkRestriction> getInkRestrictions()
	{
		throw new UnsupportedOperationException("getInkRestrictions not supported");
	}
	@Override
	public Collection<LevelCurve> getLevelCurves()
	{
		throw new UnsupportedOperationException("getLevelCurves not supported");
	}
	@Override
	public NamedNode getPrinterSettings()
	{
		throw new UnsupportedOperationException("getPrinterSettings not supported");
	}
	@Override
	public ProfileInformation getProfileInformation()
	{
		throw new UnsupportedOperationException("getProfileInformation not supported");
	}
	@Override
	public Collection<ResScaleAdjust> getResScaleAdjusts()
	{
		throw new UnsupportedOperationException("getResScaleAdjusts not supported");
	}
	@Override
	public Resolution getResolution()
	{
		throw new UnsupportedOperationException("getResolution not supported");
	}
	@Override
	public ScreenSetup getScreenSetup()
	{
		throw new UnsupportedOperationException("getScreenSetup not supported");
	}
	@Override
	public Vector<Transition> getTransitions()
	{
		throw new UnsupportedOperationException("getTransitions not supported");
	}
	@Override
	public double getUserQualityAssessment()
	{
		throw new UnsupportedOperationException("getUserQualityAssessment not supported");
	}
	@Override
	public boolean hasCustomVardot()
	{
		throw new UnsupportedOperationException("hasCustomVardot not supported");
	}
	@Override
	public void loadRatings(boolean includeVardot)
	{
		throw new UnsupportedOperationException("loadRatings not supported");
	}
	@Override
	public boolean remove()
	{
		throw new UnsupportedOperationException("remove not supported");
	}
	@Override
	public boolean delete()
	{
		// delete has no logic of its own and forwards to remove, so a subclass that overrides
		// remove gets a working delete without overriding delete itself.
		return remove();
	}
	@Override
	public boolean rename(String newName)
	{
		throw new UnsupportedOperationException("rename not supported");
	}
	@Override
	public boolean save()
	{
		throw new UnsupportedOperationException("save not supported");
	}
	@Override
	public void setCustomVardot(boolean enabled)
	{
		throw new UnsupportedOperationException("setCustomVardot not supported");
	}
	@Override
	public void setCustomVardotFile(String customVardotFile)
	{
		throw new UnsupportedOperationException("setCustomVardotFile not supported");
	}
	@Override
	public void setDotPattern(String pattern)
	{
		throw new UnsupportedOperationException("setDotPattern not supported");
	}
	@Override
	public void setDotPattern(IDotPattern pattern)
	{
		throw new UnsupportedOperationException("setDotPattern not supported");
	}
	@Override
	public void setDropAdjusts(Vector<DropAdjust> droplist)
	{
		throw new UnsupportedOperationException("setDropAdjusts not supported");
	}
	@Override
	public void setInkConfig(InkConfig ink)
	{
		throw new UnsupportedOperationException("setInkConfig not supported");
	}

	@Override
	public void setInkRestrictions(Vector<InkRestriction> restrictList)
	{
		throw new UnsupportedOperationException("setInkRestrictions not supported");
	}
	@Override
	public void setName(String name)
	{
		throw new UnsupportedOperationException("setName not supported");
	}
	@Override
	public void setPrinterSettings(NamedNode printerSettings)
	{
		throw new UnsupportedOperationException("setPrinterSettings not supported");
	}
	@Override
	public void setProfileInformation(ProfileInformation profile)
	{
		throw new UnsupportedOperationException("setProfileInformation not supported");
	}
	@Override
	public void setResolution(Resolution resolution)
	{
		throw new UnsupportedOperationException("setResolution not supported");
	}
	@Override
	public void setScreenSetup(ScreenSetup ssetup)
	{
		throw new UnsupportedOperationException("setScreenSetup not supported");
	}
	@Override
	public void setTransitions(Vector<Transition> trnsSets)
	{
		throw new UnsupportedOperationException("setTransitions not supported");
	}
	@Override
	public void setUserQualityAssessment(double rating)
	{
		throw new UnsupportedOperationException("setUserQualityAssessment not supported");
	}
	@Override
	public void addModeData(IModeData data)
	{
		throw new UnsupportedOperationException("addModeData not supported");
	}
	@Override
	public void clearModeData()
	{
		throw new UnsupportedOperationException("clearModeData not supported");
	}
	@Override
	public IModeData createModeData(CMSType cmsType, String role)
	{
		throw new UnsupportedOperationException("createModeData not supported");
	}
	@Override
	public IModeData createSharedModeData(IModeData src)
	{
		throw new UnsupportedOperationException("createSharedModeData not supported");
	}
	@Override
	public Collection<IModeData> getModeData()
	{
		throw new UnsupportedOperationException("getModeData not supported");
	}
	@Override
	public Collection<IModeData> getModeData(CMSType cmsType)
	{
		throw new UnsupportedOperationException("addMedia not supported");
	}
	@Override
	public void removeModeData(IModeData data)
	{
		throw new UnsupportedOperationException("addMedia not supported");
	}
	@Override
	public void setDefaultModeData(IModeData data)
	{
		throw new UnsupportedOperationException("addMedia not supported");
	}
	@Override
	public void setModeData(Collection<IModeData> modeData)
	{
		throw new UnsupportedOperationException("setModeData not supported");
	}
	@Override
	public IModeData shareModeData(IModeData data)
	{
		throw new UnsupportedOperationException("shareModeData not supported");
	}
}
