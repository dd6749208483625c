package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Background task of the media library that shows a small busy window with its message while it
 * runs; the window closes and the tree gets its cursor back when the task is done.
 */
abstract class ViewMediaLibraryStep$VMLProgressDisplay extends SwingWorker<Boolean, Void>
{
    private final ViewMediaLibraryStep step;
    private final JDialog display;

    ViewMediaLibraryStep$VMLProgressDisplay(ViewMediaLibraryStep step, String message)
    {
        this.step = step;
        // With no step UI the window has no owner and is centred on the screen.
        Window owner = step.stepUI == null ? null : SwingUtilities.getWindowAncestor(step.stepUI);
        // JDialog(Window) is modeless, so setVisible below does not block the constructor.
        display = new JDialog(owner);
        display.setUndecorated(true);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        panel.add(bar, BorderLayout.CENTER);
        display.getContentPane().add(panel);
        display.pack();
        display.setLocationRelativeTo(step.stepUI);
        if (step.stepUI != null)
        {
            step.stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        // The window shows on construction, not on execute(); only done() closes it, so the task
        // must be executed.
        display.setVisible(true);
    }

    @Override
    protected void done()
    {
        // done() runs on the Swing thread after the work ends, also when it threw or was
        // cancelled.
        display.dispose();
        if (step.stepUI != null)
        {
            step.stepUI.setCursor(Cursor.getDefaultCursor());
        }
    }
}
