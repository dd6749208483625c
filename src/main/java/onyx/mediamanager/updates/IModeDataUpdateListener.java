package onyx.mediamanager.updates;

import onyx.printer.CMSType;
import onyx.printer.IModeData;

/**
 * Told by ModeDataUpdateManager when the active mode data of a colour management type changes.
 */
public interface IModeDataUpdateListener
{
	/**
	 * Called with the manager's lock held; modeData may be null.
	 */
	void processModeDataChange(Object source, CMSType type, IModeData modeData);
}
