package onyx.printer;

import java.util.Collection;

import onyx.repository.MediaGroupRepository;

/**
 * A group of medias of a printer. The default group (process name _Ungrouped_) shows DEFAULT_GROUP_DISPLAYNAME.
 */
public interface IMediaGroup extends Comparable<IMediaGroup>, Cloneable
{
	/** Operations an implementation may or may not support (see isSupported). */
	public enum SupportedOperation
	{
		SETTINGS
	}

	/** The name the default (ungrouped) media group shows. */
	public static final String DEFAULT_GROUP_DISPLAYNAME = "Ungrouped";

	public boolean isSupported(SupportedOperation op);
	/**
	 * Unlike IMedia.copy, this returns nothing.
	 */
	public void copy(String name);
	public void setRepository(MediaGroupRepository mediaGroupRepository);
	public MediaGroupRepository getRepository();
	public void addMedia(IMedia media);
	public IPrinter getPrinter();
	public void setPrinter(IPrinter printer);
	public void clearMedias();
	public void removeMedia(IMedia media);
	/** Creates, adds and saves a media named name, or defaultName1, defaultName2, ... when name is taken in mediaGroup. */
	public IMedia createNewMedia(String name, String defaultName, IMediaGroup mediaGroup);
	/** @return the medias of this group in a list, sorted */
	public java.util.List<IMedia> getMedias();
	/**
	 * getName can differ from getProcessName. The default group shows DEFAULT_GROUP_DISPLAYNAME,
	 * while its process name is _Ungrouped_.
	 */
	public String getName();
	public String getProcessName();
	public Collection<IMedia> getAllMedias();
	public Collection<IMedia> getValidMedias();
	public IMedia getMedia(String name);
	/**
	 * True for the group whose process name is _Ungrouped_.
	 */
	public boolean isDefaultMediaGroup();
	public boolean isValid();
	/**
	 * Typed clone, so callers get an IMediaGroup without a cast.
	 */
	public IMediaGroup clone();
	public Collection<IMedia> getEditableMedias(boolean e);
	public void remove();
	public void rename(String newName);
	public void save();
	public void setName(String name);
}
