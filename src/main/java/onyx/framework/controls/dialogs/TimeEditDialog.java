/*
 * Shows a modal dialog around a TimeEditPanel and keeps a time in seconds that changes only when
 * the user accepts. The constructor builds the panel from the starting time, sizes the window
 * around it and registers itself as the listener, so the base dialog calls back accept or cancel.
 * Callers read getTimeInSec once the dialog closes.
 */
package onyx.framework.controls.dialogs;

import java.awt.Dimension;

import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;

@SuppressWarnings("serial")
public class TimeEditDialog extends BasicDialog implements BasicDialog.DialogListener {
    private int acceptedTime;
    private TimeEditPanel mainPanel;

    /**
     * This is a basic modal dialog for setting hours, minutes, and seconds.
     * @param title
     * @param info
     * @param timeInSec
     * @param showHours
     * @param showMinutes
     * @param showSeconds
     */
    public TimeEditDialog(final String title,
                          final String info,
                          final int timeInSec,
                          final boolean showHours,
                          final boolean showMinutes,
                          final boolean showSeconds) {
    	super(true);
        // Seeded with the starting time so that cancelling returns the value passed in unchanged.
        acceptedTime = timeInSec;
        mainPanel = new TimeEditPanel(info, timeInSec, showHours, showMinutes, showSeconds);
        setView(mainPanel);
        if(title != null) setTitle(title);
        setResizable(false);
        Dimension d = mainPanel.getPreferredSize();
        // Margins added to the panel's preferred size; with resizing turned off, this fixed size
        // is all the room the dialog gets.
        d.width += 20;
        d.height += 70;
        setSize(d);
        setAcceptVisible(true);
        setCancelVisible(true);
        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
        setListener(this);
    }
    
    public int getTimeInSec() {
    	return acceptedTime;
    }
    
    @Override
    public void accept() {
    	// The only place the panel's edited value is copied back; cancel leaves acceptedTime
    	// untouched.
    	acceptedTime = mainPanel.getTimeInSec();
    	dispose();
    }

    @Override
    public void cancel() {
    	dispose();
    }

    @Override
    public void help() {
    	// not used
    }

}
