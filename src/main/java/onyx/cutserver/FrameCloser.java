package onyx.cutserver;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import onyx.framework.ui.OnyxApp;

/**
 * Stores the widths of the hot folder column and of the layers tool when the cut server frame
 * closes, before the frame's own closing handler commits the properties; the frame reads them
 * back as divider_location and right_divider_location.
 */
class FrameCloser extends WindowAdapter
{
    @Override
    public void windowClosing(WindowEvent e)
    {
        // Any other window using this adapter is ignored.
        if (!(e.getWindow() instanceof CutServerFrame))
            return;
        CutServerFrame frame = (CutServerFrame) e.getWindow();
        // Either pane may be null; a missing pane leaves its stored property unchanged.
        if (frame.leftSplitPane != null)
            OnyxApp.setProperty("divider_location", Integer.toString(frame.leftSplitPane.getDividerLocation()));
        // This key stores the width of the right component, not a divider position.
        if (frame.rightSplitPane != null && frame.rightSplitPane.getRightComponent() != null)
            OnyxApp.setProperty("right_divider_location", Integer.toString(frame.rightSplitPane.getRightComponent().getWidth()));
    }
}
