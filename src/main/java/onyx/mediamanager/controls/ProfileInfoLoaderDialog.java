/*
 * Grades a list of profiles in a SwingWorker while a modal dialog shows a status line and a
 * progress bar. For each profile, a ProfileInfoGatherer is built from the printer, process, media
 * and mode names and processed. A daemon timer polls it every 500 ms to move the bar within that
 * profile's share, and then the profile's ratings are reloaded. The Cancel button and closing the
 * window both cancel the worker. The loop then stops before the next profile, and the same final
 * update still fills the bar and disposes the dialog.
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.utils.ProfileInfoGatherer;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

@LanguageResourceKey("mediamanager/controls")
public class ProfileInfoLoaderDialog extends BasicDialog {

    /**
     * Created and started inside init. The Cancel and window listeners rely on init having run
     * first.
     */
    SwingWorker<Boolean, Integer> worker;
    ProgressStatusPanel statusPanel;

    public ProfileInfoLoaderDialog(final ArrayList<IMode> profiles) {
        super(OnyxApp.getOwningFrame(), true);

        // Must run before the listeners below, because they call worker.cancel and the worker is
        // assigned in init.
        init(profiles);

        setResizable(false);

        JButton cancel = new JButton(getString("cancel"));
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes true so the worker thread is interrupted, not only flagged.
                worker.cancel(true);
            }
        });
        addButton(cancel);

        setWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                worker.cancel(true);
            }
        });

        pack();
    }

    private void init(final ArrayList<IMode> profiles) {
        TransPanel statusOuterPanel = new TransPanel();
        statusOuterPanel.setLayout(new BoxLayout(statusOuterPanel, BoxLayout.Y_AXIS));
        statusOuterPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
        JLabel statusLabel = new JLabel(getString("wait_while_generating"));
        statusLabel.setAlignmentX(LEFT_ALIGNMENT);
        statusOuterPanel.add(statusLabel);
        statusOuterPanel.add(Box.createVerticalStrut(15));
        statusPanel = new ProgressStatusPanel("", false);
        statusPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        statusOuterPanel.add(statusPanel);
        setView(statusOuterPanel);

        // gather the info about each profile in a background thread
        worker = new SwingWorker<Boolean, Integer>() {

            // Returns FALSE before any work when the list is empty, or when the first profile has
            // no media group or printer. In those cases no final update is queued.
            @Override
            public Boolean doInBackground() {

                if (profiles == null || profiles.size() == 0) {
                    return Boolean.FALSE;
                }

                // The printer and media group of the first profile are used for every profile in
                // the list.
                IMediaGroup mediaGroup = profiles.get(0).getMedia().getMediaGroup();
                IPrinter printer = mediaGroup == null ? null : mediaGroup.getPrinter();
                if (printer == null || mediaGroup == null) {
                    return Boolean.FALSE;
                }
                Cursor oldCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // Held as a double so the percentage below is computed in floating point before
                // truncation.
                double profileCount = profiles.size();
                for (IMode mode : profiles) {
                    try {
                        // Checked at the start of each profile, so a cancel takes effect between
                        // profiles.
                        if (isCancelled()) {
                            break;
                        }
                        double currentIndex = profiles.indexOf(mode);
                        // This profile's starting share of the bar. For the third of 4 profiles,
                        // index 2, it is 50.
                        int percentage = (int) (100 * currentIndex / profileCount);
                        setProgress(percentage);
                        // Published chunks reach process on the event thread, which shows the
                        // newest value.
                        publish(percentage);
                        // The status line numbers profiles from 1, for example "3 of 4" for index
                        // 2.
                        statusPanel.setStatus(String.format(getString("grading_progress"), profiles.indexOf(mode) + 1, profiles.size()));

                        final ProfileInfoGatherer gatherer = ProfileInfoGatherer.create(printer.getName(), mediaGroup.getProcessName(), mode.getMedia().getName(), mode.getName());
                        // The timer is a daemon thread, so it cannot keep the application alive.
                        // It first fires after 500 ms and then every 500 ms.
                        Timer gathererTimer = new Timer("Profile Info Gatherer Timer", true);
                        gathererTimer.schedule(new ProfileInfoLoaderTimerTask(ProfileInfoLoaderDialog.this, currentIndex, profileCount, gatherer), 500, 500);
                        try {
                            gatherer.process();
                        } finally {
                            // The finally block stops polling and cleans up the gatherer even when
                            // process throws.
                            gathererTimer.cancel();
                            gatherer.cleanup();
                        }

                        // Ratings are reloaded only after the gatherer has finished with this
                        // profile.
                        mode.loadRatings(true);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            ErrorLog.getInstance().logError(e.getMessage());
                        } else {
                            e.printStackTrace();
                        }
                    }
                }
                setCursor(oldCursor);
                // Queued even after a cancel has broken the loop, so the dialog closes in both
                // cases.
                SwingUtilities.invokeLater(new ProfileInfoLoaderUpdate(ProfileInfoLoaderDialog.this));
                return Boolean.TRUE;
            }

            @Override
            protected void done() {
                // Runs on the event thread when the worker ends. The cancel message appears only
                // if the worker was cancelled.
                if (isCancelled()) {
                    statusPanel.setStatus(getString("cancel_grading"));
                }
            }

            @Override
            protected void process(java.util.List<Integer> chunks) {
                // Several published values can arrive in one batch. Only the last one is shown,
                // and an empty batch shows 0.
                int index = chunks.size();
                int value = index > 0 ? (int) (chunks.get(index - 1)) : 0;
                statusPanel.setValue(value);
            }
        };
        worker.execute();
    }

    static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(ProfileInfoLoaderDialog.class, key);
    }

    /**
     * Polls the gatherer of the current profile and moves the progress bar within that profile's
     * share: profile 1 of 4 at half done shows 37%.
     */
    private static class ProfileInfoLoaderTimerTask extends TimerTask {

        private final ProfileInfoLoaderDialog dialog;
        private final double currentIndex;
        private final double profileCount;
        private final ProfileInfoGatherer gatherer;

        ProfileInfoLoaderTimerTask(ProfileInfoLoaderDialog dialog, double currentIndex, double profileCount, ProfileInfoGatherer gatherer) {
            this.dialog = dialog;
            this.currentIndex = currentIndex;
            this.profileCount = profileCount;
            this.gatherer = gatherer;
        }

        @Override
        public void run() {
            // Adds the gatherer's progress to the profile index before scaling. For index 2 of 4
            // with progress 0.25, this gives 100 × 2.25 / 4 = 56.
            final int percentage = (int) (100 * (currentIndex + gatherer.progress()) / profileCount);
            // The timer thread does not touch Swing directly; the bar is set on the event thread.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    dialog.statusPanel.setValue(percentage);
                }
            });
        }
    }

    /**
     * Final update on the event thread once every profile is graded: full bar, then the dialog
     * closes.
     */
    private static class ProfileInfoLoaderUpdate implements Runnable {

        private final ProfileInfoLoaderDialog dialog;

        ProfileInfoLoaderUpdate(ProfileInfoLoaderDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // The bar is set to 100 before the dialog is disposed.
            dialog.statusPanel.setValue(100);
            dialog.dispose();
        }
    }
}
