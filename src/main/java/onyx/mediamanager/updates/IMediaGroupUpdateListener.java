package onyx.mediamanager.updates;

import onyx.printer.IMediaGroup;

/**
 * Told by MediaGroupUpdateManager when the active media group changes.
 */
public interface IMediaGroupUpdateListener
{
	void processMediaGroupChange(Object source, IMediaGroup mediaGroup);
}
