/*
 * Swing panel that reports the progress of a processing or printing run: a bold status heading
 * with a detail message, a job counter, a time-remaining label, a percentage bar and a cancel
 * button. setStatus drives the display: it notifies status listeners and calls
 * updateVisiblePanels, which rebuilds the panel's children for the new state. The job and
 * percentage setters feed the bar, and a total of 1.0 or more switches the status to FINISHED. The
 * cancel button calls cancel on the cancel listeners, sends CANCELED to status listeners, and then
 * empties the panel.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import onyx.core.printservice.IPrintStatusListener;
import onyx.framework.controls.HTMLLabel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.ToolPanelUI;

@LanguageResourceKey("mediamanager/controls")
public class StatusDisplayPanel extends JPanel implements ActionListener {

    private JPanel               messagePanel;
    private HTMLLabel            statusMessage     = ToolPanelUI.getHTMLLabel(null, null);
    private JLabel               innerMessage;

    private JPanel               totalPanel;
    private JLabel               jobNumberLabel;
    private JProgressBar         totalProgressBar;
    private boolean              showTotalTimePanel;
    private JPanel               jobTimePanel;
    private JPanel               jobNumberTimePanel;
    private JLabel               totalTimeValueLabel;
    private boolean              showCancelButton;
    private JButton              cancelButton;

    private Collection<StatusDisplayPanelListener> listeners;
    private final Collection<Listener> statusListeners = new java.util.concurrent.CopyOnWriteArrayList<Listener>();
    private final Collection<IPrintStatusListener> printListeners = new java.util.concurrent.CopyOnWriteArrayList<IPrintStatusListener>();

    /**
     * Stays null until the constructor's setStatus(EMPTY), so that first call never matches the
     * stored value and always runs in full.
     */
    private DisplayStatus        status;
    private int                  numberOfJobs;
    /**
     * Starts at 0 until setCurrentJobNumber or incrementCurrentJobNumber moves it into the range 1
     * to numberOfJobs.
     */
    private int                  currJobNumber;

    private static Dimension     preferredSize     = null;

    /**
     * Creates a new instance of StatusDisplayPanel
     */
    public StatusDisplayPanel(StatusDisplayPanelListener listener) {
        statusMessage.setBold(true);
        innerMessage = ToolPanelUI.getLabel("");
        messagePanel = ToolPanelUI.getGluePanel(statusMessage, innerMessage);

        totalPanel = new TransPanel(new StackedBorderLayout(5, 5));
        totalPanel.setBorder(BorderFactory.createTitledBorder(""));
        jobNumberLabel = ToolPanelUI.getLabel("");

        JLabel spacer1Label = ToolPanelUI.getLabel(this.getString("status_time_label"));
        totalTimeValueLabel = ToolPanelUI.getLabel("");

        jobNumberTimePanel = new TransPanel();
        jobNumberTimePanel.setLayout(new StackedBorderLayout());

        jobTimePanel = new TransPanel();
        jobTimePanel.setLayout(new StackedBorderLayout());
        jobTimePanel.add(spacer1Label, BorderLayout.WEST);
        jobTimePanel.add(totalTimeValueLabel, BorderLayout.WEST);

        jobNumberTimePanel.add(jobNumberLabel, BorderLayout.WEST);
        jobNumberTimePanel.add(jobTimePanel, BorderLayout.WEST);

        totalProgressBar = ToolPanelUI.getProgressBarPercent(100);
        cancelButton = new JButton(this.getString("cancel"));
        cancelButton.addActionListener(this);

        ToolPanelUI.setStackedBorderPanel(this);

        this.listeners = Collections.synchronizedCollection(new LinkedList<StatusDisplayPanelListener>());
        if (listener != null) listeners.add(listener);

        this.showTotalTimePanel = true;
        this.showCancelButton = true;

        this.status = null;

        this.setNumberOfJobs(1);
        this.setStatus(DisplayStatus.EMPTY);

        this.setOpaque(false);
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == cancelButton) {
            cancelPrint();
        }
    }

    /**
     * Runs on the cancel button or when called directly. Status listeners receive a CANCELED event
     * even though the panel never stores CANCELED here; the following setStatus(EMPTY) then sends
     * EMPTY as well, if the panel was not already empty.
     */
    public void cancelPrint() {
        for (StatusDisplayPanelListener sl : listeners) {
            sl.cancel();
        }
        for (Listener l : statusListeners) {
            l.statusUpdated(new StatusEvent(DisplayStatus.CANCELED));
        }
        this.setStatus(DisplayStatus.EMPTY);
    }

    /**
     * Children are removed and added again on every call, so each state shows exactly its own
     * components with no leftovers. PROCESSING, PRINTING, INTERPRETING and RENDERING get the
     * message, the job/bar box and the optional cancel button. FINISHED and ERROR get only the
     * message. EMPTY, CANCELED and null leave the panel blank.
     */
    private void updateVisiblePanels() {
        // update visible panels
        this.removeAll();
        if (this.status == DisplayStatus.PROCESSING || this.status == DisplayStatus.PRINTING
            || this.status == DisplayStatus.INTERPRETING || this.status == DisplayStatus.RENDERING) {
            // the kinds of displays that should show the "Message"
            // panel and the default entries in the middle panel
            this.add(messagePanel, BorderLayout.NORTH);

            if (numberOfJobs > 0) {
                // The inner panels are emptied first so that their components are not added a
                // second time on each rebuild.
                this.totalPanel.removeAll();
                this.jobNumberTimePanel.removeAll();

                jobNumberTimePanel.add(jobNumberLabel);
                jobNumberTimePanel.add(Box.createHorizontalGlue());
                if (this.showTotalTimePanel) jobNumberTimePanel.add(jobTimePanel);

                totalPanel.add(jobNumberTimePanel, BorderLayout.NORTH);
                totalPanel.add(totalProgressBar, BorderLayout.NORTH);

                this.add(totalPanel, BorderLayout.NORTH);
            }

            if (showCancelButton) {
                this.add(ToolPanelUI.getGluePanel(new TransPanel(), cancelButton), BorderLayout.NORTH);
            }

        } else if (this.status == DisplayStatus.FINISHED || this.status == DisplayStatus.ERROR) {
            this.add(messagePanel, BorderLayout.NORTH);
        }

        this.updateUI();
    }

    /**
     * Passing EMPTY clears the panel even when the status is already EMPTY. Any other repeated
     * status returns early, without a repeat notification or relayout.
     */
    public void setStatus(DisplayStatus status) {
        if (status == DisplayStatus.EMPTY) {
            this.removeAll();
            this.updateUI();
        }

        if (status == this.status) return;
        this.status = status;
        this.updateStatusMessage();
        for (Listener l : statusListeners) {
            l.statusUpdated(new StatusEvent(status));
        }

        // hide the total time panel while interpreting or rendering, otherwise show it
        if (this.status.equals(DisplayStatus.INTERPRETING) || this.status.equals(DisplayStatus.RENDERING)) {
            this.showTotalTimePanel = false;
        } else this.showTotalTimePanel = true;

        this.updateVisiblePanels();
        // Ending states put the bar back to 0. A call from setTotalPercentageCompleted(1.0)
        // therefore ends with setTotalPercentageCompleted(0.0), which only sets the bar and does
        // not recurse further.
        if (status == DisplayStatus.FINISHED || status == DisplayStatus.EMPTY || status == DisplayStatus.ERROR) {
            this.setTotalPercentageCompleted(0.0);
        }
    }

    public void setMessage(String message) {
        // A null message keeps the previous text.
        if (message == null) return;
        this.innerMessage.setText(message);
        this.messagePanel.updateUI();
    }

    public void setCurrentJobNumber(int jobNumber) {
        // The value is clamped into 1 to numberOfJobs. For example, 7 with 4 jobs shows job 4, and
        // 0 shows job 1.
        if (jobNumber < 1) jobNumber = 1;
        if (jobNumber > this.numberOfJobs) jobNumber = this.numberOfJobs;

        if (this.currJobNumber == jobNumber) return;

        this.currJobNumber = jobNumber;
        jobNumberLabel.setText(String.format(this.getString("status_job_number"), jobNumber, this.numberOfJobs));
    }

    /**
     * Values of 1 or less, including 0 and negatives, are stored as 1 and the bar is reset to 0.
     * Larger counts reset the bar to the start of the current job. The early return compares the
     * raw argument with the stored value, so a call with 0 after the count is already 1 still
     * runs.
     */
    public void setNumberOfJobs(int numberOfJobs) {
        if (this.numberOfJobs == numberOfJobs) return;

        if (numberOfJobs <= 1) {
            this.numberOfJobs = 1;
            this.setTotalPercentageCompleted(0.0);

        } else {
            this.numberOfJobs = numberOfJobs;
            this.setJobPercentageCompleted(0.0);
        }

        jobNumberLabel.setText(String.format(this.getString("status_job_number"), currJobNumber, numberOfJobs));

        this.updateVisiblePanels(); // called to determine if the job # and bar should be hidden
    }

    public void incrementCurrentJobNumber() {
        this.setCurrentJobNumber(currJobNumber + 1);
    }

    /**
     * A bar that is already indeterminate is first switched off and zeroed, so a second request
     * restarts it. The percentage text is painted only while the bar is determinate.
     */
    public void setIndeterminate(boolean indeterminate) {
        // reset the bar before setting it indeterminate again
        if (totalProgressBar.isIndeterminate() && indeterminate == true) {
            totalProgressBar.setIndeterminate(false);
            totalProgressBar.setValue(0);
        }
        totalProgressBar.setIndeterminate(indeterminate);
        totalProgressBar.setStringPainted(!indeterminate);
    }

    public boolean isIndeterminate() {
        return totalProgressBar.isIndeterminate();
    }

    public void setTotalPercentageCompleted(double percent) {
        // Reaching 1.0 ends the run through setStatus(FINISHED) instead of filling the bar. Lower
        // values are truncated to whole percent, so 0.379 shows 37.
        if (percent >= 1.0) {
            this.setStatus(DisplayStatus.FINISHED);
        } else {
            int progressPercent = (int) (percent * 100.0);
            totalProgressBar.setValue(progressPercent);
        }
    }

    /**
     * Maps the progress of the current job onto the whole run. With 4 jobs, job 2 at 0.5 gives 1/4
     * + 0.5/4 = 0.375, and job 4 at 1.0 gives 0.75 + 0.25 = 1.0, which finishes the run.
     */
    public void setJobPercentageCompleted(double percent) {
        this.setTotalPercentageCompleted(((double) (currJobNumber - 1)) / numberOfJobs + percent / numberOfJobs);
    }

    /** Shows an estimated time remaining that the caller has already put into words. */
    public void setEtr(String time) {
        // Unlike setTotalTimeRemaining, this does not bring the time panel back when INTERPRETING
        // or RENDERING has hidden it.
        totalTimeValueLabel.setText(time);
    }

    public void setTotalTimeRemaining(int seconds) {
        // Zero, negative and very large values show the "calculating" text instead of a time.
        // Positive values are split into units: 3725 becomes 1 h 2 min 5 s, and 125 becomes 2 min
        // 5 s. The largest nonzero unit chooses the format string.
        if (seconds > 0 && seconds < (Integer.MAX_VALUE - 1)) {

            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            seconds = (seconds % 3600) % 60;
            String timeRemaining;
            if (hours > 0) {
                timeRemaining = String.format(this.getString("status_time_format_hrs_min_sec"), hours, minutes, seconds);
            } else if (minutes > 0) {
                timeRemaining = String.format(this.getString("status_time_format_min_sec"), minutes, seconds);
            } else {
                timeRemaining = String.format(this.getString("status_time_format_sec"), seconds);
            }
            totalTimeValueLabel.setText(timeRemaining);

        } else {
            totalTimeValueLabel.setText(this.getString("calculating_colon"));
        }

        // Any call, even one that shows "calculating", re-shows a hidden time panel and rebuilds
        // the layout.
        if (this.showTotalTimePanel) return;

        this.showTotalTimePanel = true;
        this.updateVisiblePanels();
    }

    public void setJobTimeRemaining(int seconds) {
        // currently not used
    }

    /**
     * The layout is rebuilt only when visibility actually changes.
     */
    public void setCancelVisible(boolean visible) {
        if (this.showCancelButton == visible) return;

        this.showCancelButton = visible;
        this.updateVisiblePanels();
    }

    /**
     * Duplicates and null are ignored. The list is synchronized, but cancelPrint iterates over it
     * without taking the lock.
     */
    public void addListener(StatusDisplayPanelListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(StatusDisplayPanelListener listener) {
        if (listener != null && listeners.contains(listener)) listeners.remove(listener);
    }

    /**
     * These listeners sit in a copy-on-write list, so one that adds or removes listeners during
     * statusUpdated does not disturb the loop that is notifying it.
     */
    public void addListener(Listener listener) {
        if (listener != null && !statusListeners.contains(listener)) statusListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        statusListeners.remove(listener);
    }

    /** Registers a print listener with the panel; the panel hands it to no print request. */
    public void addListener(IPrintStatusListener listener) {
        if (listener != null && !printListeners.contains(listener)) printListeners.add(listener);
    }

    /**
     * Keys are looked up against the runtime class, so a subclass looks them up against its own
     * class.
     */
    private String getString(String key) {
        return Factory.getInstance().getString(this.getClass(), key);
    }

    /**
     * EMPTY, and any status without a branch, leaves the heading blank.
     */
    private void updateStatusMessage() {
        String message = "";
        if (this.status == DisplayStatus.PROCESSING) {
            message = this.getString("status_processing");
        } else if (this.status == DisplayStatus.PRINTING) {
            message = this.getString("status_printing");
        } else if (this.status == DisplayStatus.FINISHED) {
            message = this.getString("status_finished");
        } else if (this.status == DisplayStatus.ERROR) {
            message = this.getString("status_error");
        } else if (this.status == DisplayStatus.CANCELED) {
            message = this.getString("status_canceled");
        } else if (this.status == DisplayStatus.INTERPRETING) {
            message = this.getString("status_interpreting");
        } else if (this.status == DisplayStatus.RENDERING) {
            message = this.getString("status_rendering");
        }

        this.statusMessage.setText(message);
    }

    public enum DisplayStatus {
        PROCESSING, RENDERING, INTERPRETING, PRINTING, CANCELED, FINISHED, ERROR, EMPTY;
    }

    /**
     * Called once per registered listener when the run is cancelled, before any status event is
     * sent.
     */
    public static interface StatusDisplayPanelListener {

        public void cancel();

    }

    /** Told of every status the panel takes. */
    public static interface Listener {

        public void statusUpdated(StatusEvent se);

    }

    /** A status the panel has just taken. */
    public static class StatusEvent {

        private final DisplayStatus status;

        /**
         * The status may be null, because setStatus passes on whatever it is given.
         */
        public StatusEvent(DisplayStatus status) {
            this.status = status;
        }

        public DisplayStatus getStatus() {
            return status;
        }
    }

}
