package onyx.mediamanager.updates;

import onyx.printer.IMedia;

/**
 * Told by MediaUpdateManager when the active media changes.
 */
public interface IMediaUpdateListener
{
	void processMediaChange(Object source, IMedia media);
}
