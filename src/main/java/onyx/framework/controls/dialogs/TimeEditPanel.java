/*
 * Splits a duration in seconds into hour, minute and second fields, depending on which units are
 * shown. It lays out an info label above a horizontal box panel and recombines the fields into
 * seconds on request. The fields are set once in the constructor, and getTimeInSec is what
 * TimeEditDialog reads on accept.
 */
package onyx.framework.controls.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.ToolPanelUI;

@SuppressWarnings("serial")
class TimeEditPanel extends JPanel implements ChangeListener {
    JLabel infoLabel;
    int hour, min, sec;
    private boolean updating;// prevent messiness from events

    public TimeEditPanel(String info, // what to show the user
                         int timeInSec, // the starting time
                         boolean showHours,
                         boolean showMinutes,
                         boolean showSeconds) {
        hour = 0;
        min = 0;
        sec = 0;
        int time = timeInSec;
        // A zero or negative time leaves all three fields at 0. For example, 3725 with every unit
        // shown gives hour 1, min 2, sec 5.
        if(time > 0) {// anything equal to 0 is an error condition; we don't want to show anything, which is handled below
            // now we have to set the correct values by brute force
            if(showHours) {
                hour = time / 3600;
                time = time % 3600;
            }
            // A hidden unit's share rolls into the next shown unit: with hours hidden, 3725 gives
            // min 62, sec 5. With seconds hidden, the remainder is dropped, so 3725 shown as hours
            // and minutes reads back as 3720.
            if(showMinutes) {
                min = time / 60;
                time = time % 60;
            }
            if(showSeconds) {
                sec = time;
            }
        }
        // Raised while the child panels are built, so stateChanged returns early during
        // construction.
        updating = true;
        ToolPanelUI.setStackedBorderPanel(this);
        final JPanel description = createInfoPanel(info);
        final JPanel spinners = createSpinnersPanel(showHours, showMinutes, showSeconds);
        add(description, BorderLayout.NORTH);
        add(spinners, BorderLayout.SOUTH);
        updating = false;
    }

    public int getTimeInSec() {
    	// Inverse of the constructor's split; carried values still recombine, e.g. 0*3600 + 62*60
    	// + 5 = 3725.
    	return hour * 3600 + min * 60 + sec;
    }
    private JPanel createInfoPanel(String infoText) {
        infoLabel = new JLabel(infoText);
        JPanel infoPanel = ToolPanelUI.getPanel();
        infoPanel.add(infoLabel);
        return infoPanel;
    }

    private JPanel createSpinnersPanel(boolean showHours, boolean showMinutes, boolean showSeconds) {
        final JPanel spinnerPanel = new JPanel();
        spinnerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // X_AXIS places children left to right in one row.
        final BoxLayout boxLayout = new BoxLayout(spinnerPanel,
                                                  BoxLayout.X_AXIS);
        spinnerPanel.setLayout(boxLayout);
        spinnerPanel.setOpaque(false);

        return spinnerPanel;
    }

    public void stateChanged(ChangeEvent e) {
        if(updating) return;
    }
}
