/*
 * Listener that writes one debug log line per file for each created or deleted event, with the
 * file in brackets. It keeps no state, so it can be attached to any number of sources.
 */
package onyx.core.hotfolder;

import java.io.File;

import onyx.framework.utils.ErrorLog;

/**
 * <p>
 * Logs created and deleted files at debug level.
 * </p>
 * 
 */
public class LoggingHotFolderListener implements IHotFolderListener
{
    public void filesCreated(final HotFolderChangeEvent event)
    {
        for (final File f : event.getFiles())
        {
            ErrorLog.getInstance().logDebug("File(s) Created: [" + f + "]");
        }
    }

    public void filesDeleted(final HotFolderChangeEvent event)
    {
        for (final File f : event.getFiles())
        {
            ErrorLog.getInstance().logDebug("File(s) Deleted: [" + f + "]");
        }
    }
}
