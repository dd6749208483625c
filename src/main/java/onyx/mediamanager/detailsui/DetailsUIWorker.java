/*
 * Fills a MediaLibraryDetailsUI for one selected tree path, running in a SwingWorker's background
 * method. It looks at the last path component and passes it to the matching setter for a media
 * group, media, mode, CMS_Mode or mode data node. A CMS_Mode is passed through its mode field and
 * a mode data node through its mode data. A null path or any other node type clears the UI, and
 * the result is always null.
 */
package onyx.mediamanager.detailsui;

import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

import onyx.mediamanager.media.CMS_Mode;
import onyx.mediamanager.media.ModeDataNode;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

/**
 * Fills the details UI for the selected tree node in the background.
 */
public class DetailsUIWorker extends SwingWorker
{
    private MediaLibraryDetailsUI detailsUI;

    private TreePath path;

    /**
     * Constructor
     * 
     * @param detailsUI the details UI to fill
     * @param path the selected tree path
     */
    public DetailsUIWorker(MediaLibraryDetailsUI detailsUI, TreePath path)
    {
        this.detailsUI = detailsUI;
        this.path = path;

    }

    @Override
    protected Object doInBackground()
    {

        // A null path means nothing is selected, so the details are cleared rather than filled.
        if (path == null)
        {
            detailsUI.clear();
            return null;
        }

        // Type checks run in this order and the first match wins, so a node matching several types
        // gets the earliest setter.
        if (path.getLastPathComponent() instanceof IMediaGroup)
        {
            detailsUI.setMediaGroup((IMediaGroup) (path.getLastPathComponent()));

        }
        else if (path.getLastPathComponent() instanceof IMedia)
        {
            detailsUI.setMedia((IMedia) (path.getLastPathComponent()));
        }
        else if (path.getLastPathComponent() instanceof IMode)
        {
            detailsUI.setMode((IMode) (path.getLastPathComponent()));
        }
        else if (path.getLastPathComponent() instanceof CMS_Mode)
        {
            // A CMS_Mode is shown as a plain mode, through the IMode in its mode field.
            detailsUI.setMode(((CMS_Mode) path.getLastPathComponent()).mode);
        }
        else if (path.getLastPathComponent() instanceof ModeDataNode)
        {
            detailsUI.setModeData(((ModeDataNode) path.getLastPathComponent()).getModeData());
        }
        else
        {
            detailsUI.clear();
        }

        return null;
    }
}
