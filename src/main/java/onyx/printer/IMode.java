/*
 * Declares a print mode of a media: its print settings (resolution, dot pattern, screen, ink
 * configuration, level curves, drop adjusts, transitions, ink restrictions), its storage in a
 * ModeRepository through copy, rename, save, remove and delete, and its colour mode data grouped
 * by CMSType. An implementation may refuse whole groups of operations through isSupported; the
 * stub modes of the layout program refuse every one, so callers that may meet such modes check
 * isSupported before relying on settings, editing or mode data.
 */
package onyx.printer;

import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Resolution;
import onyx.repository.ModeRepository;

/**
 * A print mode of a media: resolution, ink configuration, screening, curves and its colour data (IModeData).
 */
public interface IMode extends Comparable<IMode>, Cloneable
{
	/** Operations an implementation may or may not support (see isSupported). */
	public enum SupportedOperation
	{
		SETTINGS, EDIT, MODE_DATA
	}

	/**
	 * StubMode returns false for each of SETTINGS, EDIT and MODE_DATA, so callers must handle a
	 * false answer for any operation.
	 */
	public boolean isSupported(SupportedOperation op);
	public IMode clone();
	/**
	 * The name-based copy reports only success, while the media-based copy returns the new mode to
	 * the caller.
	 */
	public boolean copy(String name);
	public IMode copy(IMedia media);
	public String getName();
	public void setRepository(ModeRepository repository);
	public ModeRepository getRepository();
	public IMedia getMedia();
	public void setMedia(IMedia media);
	public String getPrintModeName();
	public void setPrintModeName(String printModeName);
	public boolean isComplete();
	public void setComplete(boolean complete);
	public boolean isEditable(boolean leaveIfSystem);
	/**
	 * Drop adjusts, ink restrictions and transitions are Vectors added at a sequence index,
	 * whereas level curves and resolution scale adjusts are plain collections added without one.
	 */
	public void addDropAdjust(int sequenceindex, DropAdjust da);
	public void addInkRestriction(int sequenceindex, InkRestriction ir);
	public void addLevelCurve(LevelCurve lc);
	public void addResScaleAdjust(ResScaleAdjust rsa);
	public void addTransition(int sequenceindex, Transition t);
	public String getCustomVardotFile();
	public IDotPattern getDotPattern();
	public Vector<DropAdjust> getDropAdjusts();
	public InkConfig getInkConfig();
	public Vector<InkRestriction> getInkRestrictions();
	public Collection<LevelCurve> getLevelCurves();
	/**
	 * Printer settings come as a NamedNode tree rather than as typed fields, so readers walk nodes
	 * by name.
	 */
	public NamedNode getPrinterSettings();
	public ProfileInformation getProfileInformation();
	public Collection<ResScaleAdjust> getResScaleAdjusts();
	public Resolution getResolution();
	public ScreenSetup getScreenSetup();
	public Vector<Transition> getTransitions();
	public double getUserQualityAssessment();
	public boolean hasCustomVardot();
	public void loadRatings(boolean includeVardot);
	public boolean remove();
	/** Deletes this mode from its repository and its media (see remove). */
	public boolean delete();
	public boolean rename(String newName);
	public boolean save();
	public void setCustomVardot(boolean enabled);
	public void setCustomVardotFile(String customVardotFile);
	public void setDotPattern(String pattern);
	public void setDotPattern(IDotPattern pattern);
	public void setDropAdjusts(Vector<DropAdjust> droplist);
	public void setInkConfig(InkConfig ink);
	public void setInkRestrictions(Vector<InkRestriction> restrictList);
	public void setName(String name);
	public void setPrinterSettings(NamedNode printerSettings);
	public void setProfileInformation(ProfileInformation profile);
	public void setResolution(Resolution resolution);
	public void setScreenSetup(ScreenSetup ssetup);
	public void setTransitions(Vector<Transition> trnsSets);
	public void setUserQualityAssessment(double rating);
	public void addModeData(IModeData data);
	public void clearModeData();
	public IModeData createModeData(CMSType cmsType, String role);
	public IModeData createSharedModeData(IModeData src);
	public Collection<IModeData> getModeData();
	/**
	 * This overload narrows the mode data to one colour management type, like the matching IMedia
	 * overload.
	 */
	public Collection<IModeData> getModeData(CMSType cmsType);
	public void removeModeData(IModeData data);
	public void setDefaultModeData(IModeData data);
	public void setModeData(Collection<IModeData> modeData);
	public IModeData shareModeData(IModeData data);
}
