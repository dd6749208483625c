package onyx.printer;

import java.util.ArrayList;
import java.util.Collection;

import onyx.repository.MediaRepository;

/**
 * A media of a media group: its modes, page sizes, pass information and colour setup.
 */
public interface IMedia extends Comparable<IMedia>, Cloneable
{
	/** Operations an implementation may or may not support (see isSupported). */
	public enum SupportedOperation
	{
		SETTINGS, MODE_DATA
	}

	public boolean isSupported(SupportedOperation op);
	public String getName();
	public void setRepository(MediaRepository mediaRepository);
	public MediaRepository getRepository();
	public String getNameWithMediaGroup();
	public ArrayList<IMode> getAllModes();
	public IMode getMode(String name);
	public IMediaGroup getMediaGroup();
	public ArrayList<IMode> getValidModes();
	public boolean isValid();
	public void setValid(boolean valid);
	public void addMode(IMode mode);
	/**
	 * Creates, adds and saves a mode named name, or defaultName1, defaultName2, ... when name is taken
	 * in media. It takes template's resolution, dot pattern, screen, ink configuration and print mode
	 * name when a template is given; otherwise defaultPrintModeName is its print mode name and the
	 * printer's first enabled dot pattern its dot pattern.
	 */
	public IMode createNewMode(String name, IMode template, IMedia media, String defaultName, String defaultPrintModeName);
	public void clearModes();
	public void removeMode(IMode mode);
	/**
	 * Typed clone, so callers get an IMedia without a cast.
	 */
	public IMedia clone();
	/**
	 * copy(String) and copy(IMediaGroup) return the new media; clone takes neither a name nor a
	 * group.
	 */
	public IMedia copy(String name);
	public IMedia copy(IMediaGroup group);
	public boolean isEditable(boolean noError);
	public void rename(String newname);
	/**
	 * createNewMode and the media group's createNewMedia save on their own; the other changes
	 * shown here do not say they save.
	 */
	public void save();
	public ArrayList<IMode> getEditableModes(boolean noError);
	public void remove();
	public void setMediaGroup(IMediaGroup mediaGroup);
	public void setName(String name);
	public void addModeData(IModeData data);
	public Collection<IModeData> getModeData();
	public Collection<IModeData> getModeData(CMSType t);
	public void removeModeData(IModeData data);
	public IModeData createSharedModeData(IModeData data);
	public void addPageSize(PageSize pageSize);
	public void addPassInfo(PassInfo passInfo);
	public void addResScaleAdjust(ResScaleAdjust resAdjust);
	public ColorInfo getColorInfo();
	public InkConfig getInkConfig();
	public PageSize getPageSize(String pageSizeName);
	public PageSize getPageSizeFromName(String pageSizeName);
	public Collection<PageSize> getPageSizes();
	public Collection<PassInfo> getPassInfo();
	public Collection<ResScaleAdjust> getResScaleAdjusts();
	public void removePageSize(PageSize size);
	public void removePassInfo(PassInfo pass);
	public void setColorInfo(ColorInfo colorInfo);
	public void setInkConfig(InkConfig inkConfig);
	public void setPassInfo(ArrayList<PassInfo> passInfo);
	public String getFullName();
	public void setLabelColor(int labelColor);
	public int getLabelColor();
	/** @return the gray level this media prints its gray component with (0: none set) */
	public int getGrayScale();
	/** @return the colour map holding this media's gray level; changes to it are kept on save */
	public onyx.mediamanager.steps.AbstractColorMapImpl getColorMap();
}
