package onyx.mediamanager.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens to a StepProgressPanel's collapse bar and is told the panel's new collapsed flag.
 */
public abstract class CollapseListener implements ActionListener {

    public abstract void collapsedChanged(boolean collapsed);

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only a CollapseButton may be the event's source; any other source throws a
        // ClassCastException.
        collapsedChanged(((CollapseButton) e.getSource()).panel.isCollapsed());
    }
}
