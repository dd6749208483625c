package onyx.mediamanager.updates;

import onyx.printer.IMode;

/**
 * Told by ModeUpdateManager when the active mode changes.
 */
public interface IModeUpdateListener
{
	void processModeChange(Object source, IMode mode);
}
