package onyx.mediamanager.steps;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;

/**
 * Modal dialog that shows a message while doWork runs on a background thread; it closes itself
 * when the work ends, so creating one returns only after the work is done.
 */
abstract class StatusDialog extends BasicDialog
{
    StatusDialog(String message)
    {
        // Modal, so the setVisible below blocks until done() disposes the dialog.
        super(OnyxApp.getOwningFrame(), true);
        // With neither accept nor cancel the user cannot close the dialog; only the end of the
        // work closes it.
        setAcceptVisible(false);
        setCancelVisible(false);
        setTitle(message);

        JPanel view = new TransPanel(new StackedBorderLayout(5, 5));
        view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        view.add(new JLabel(message), BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        view.add(bar, BorderLayout.NORTH);
        setView(view);

        // Off the Swing thread the work runs in place: done() could come before the dialog shows.
        if (!SwingUtilities.isEventDispatchThread())
        {
            doWork();
            // On this path the dialog is never shown; the calling thread does the work.
            return;
        }
        // On the Swing thread done() can only run inside the modal loop of setVisible.
        new SwingWorker<Object, Object>()
        {
            @Override
            protected Object doInBackground()
            {
                doWork();
                return null;
            }

            @Override
            protected void done()
            {
                // done() also runs when doWork throws; the exception is not rethrown here.
                dispose();
            }
        }.execute();
        // Returns only after done() has disposed the dialog.
        setVisible(true);
    }

    /**
     * Runs during this constructor, before a subclass's own field initialisers have run.
     */
    protected abstract void doWork();
}
