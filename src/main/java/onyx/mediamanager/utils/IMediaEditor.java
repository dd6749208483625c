package onyx.mediamanager.utils;

import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMode;

/**
 * Opens the editors of the media library's items; a null item means the selected one.
 */
public interface IMediaEditor
{
	void editMedia(IMedia media);

	void editMode(IMode mode);

	/**
	 * Edits the mode's data of the given colour management type.
	 */
	void editModeData(IMode mode, CMSType cmsType);
}
