package onyx.core.cutfile.viewer;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The scroll pane around the cut file display of the viewer.
 */
public class CutFileScrollPane extends JScrollPane
{
    private static final long serialVersionUID = 1L;

    /**
     * @param view the display panel.
     * @param vsbPolicy a JScrollPane vertical scroll bar policy (20: as needed).
     * @param hsbPolicy a JScrollPane horizontal scroll bar policy (30: as needed).
     */
    public CutFileScrollPane(Component view, int vsbPolicy, int hsbPolicy)
    {
        // The policies are passed on as given; JScrollPane rejects values outside its own
        // constants.
        super(view, vsbPolicy, hsbPolicy);
    }
}
