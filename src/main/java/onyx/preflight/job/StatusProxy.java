/*
 * Shows one progress bar per pending source in a vertical panel. updateProxy(null) rebuilds the
 * bars from a copy of the manager's pending list, while updateProxy with a source only refreshes
 * that source's bar. A 250 ms Swing timer refreshes every bar, and it is stopped when the panel is
 * hidden. The rebuild and the timer refresh both hold updateLock over currRipables and
 * progressMap.
 */
package onyx.preflight.job;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import onyx.core.process.IRipable;
import onyx.framework.ui.IVisualProxy;

class StatusProxy extends JPanel implements ActionListener, ComponentListener, IVisualProxy {
    private Timer timer;
    private final Object updateLock = new Object();
    private Collection<IRipable> currRipables;
    private HashMap<IRipable, JProgressBar> progressMap;
    final PreviewRipManager manager;

    public StatusProxy(PreviewRipManager manager) {
        super();
        this.manager = manager;
        // Fires actionPerformed every 250 ms; it starts on the first rebuild or when the panel is
        // shown.
        timer = new Timer(250, this);
        progressMap = new HashMap<IRipable, JProgressBar>();
        currRipables = new LinkedList<IRipable>();
        addComponentListener(this);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /*
     * @see onyx.framework.ui.IVisualProxy#getComponent()
     */
    @Override
    public JComponent getComponent() {
        // Each call wraps this panel in a new scroll pane, and since a Swing component has only
        // one parent, the most recent pane takes it.
        return new JScrollPane(this);
    }

    /*
     * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
     */
    @Override
    public void updateProxy(Object data) {
        if(data == null) {
            // Clear all and re-add any bars for the currently running rip requests
            removeAll();
            synchronized (updateLock) {
                // Copies the pending list, so later removals by completion tasks do not disturb
                // this iteration.
                currRipables = new LinkedList<IRipable>(manager.pendingRipables);
                progressMap.clear();
                for(IRipable ripable : currRipables) {
                    JProgressBar progressBar = new JProgressBar(0, 1000);
                    progressBar.setStringPainted(true);
                    progressBar.setString(ripable.getInputFile().getName());
                    // Progress is scaled to the bar's 0 to 1000 range and clamped: 0.425 gives
                    // 425, 1.2 gives 1000 and -0.1 gives 0.
                    progressBar.setValue(Math.min(
                            1000,
                            Math.max(0, (int) (ripable.getRipStatus().progress * 1000.0f))));
                    progressMap.put(ripable, progressBar);
                    add(progressBar);
                }
            }
            // The glue takes the spare height, so the bars stay at the top of the panel.
            add(Box.createVerticalGlue());
            invalidate();
            updateUI();
            // The timer is started here even if the panel has not been shown yet.
            if(!timer.isRunning()) {
                timer.start();
            }
        } else {
            if(data instanceof IRipable) {
                // Update status without recreating the progress bars
                IRipable ripable = (IRipable) data;
                int progress = Math.min(
                        1000,
                        Math.max(0,
                                (int) (ripable.getRipStatus().progress * 1000.0f)));
                // The source must have a bar from the last rebuild; for any other source, get
                // returns null and this line throws a NullPointerException.
                progressMap.get(ripable).setValue(progress);
            }
        }
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        synchronized (updateLock) {
            for(IRipable ripable : currRipables) {
                // Convert to ints on a scale of 0-1000.
                int progress = Math.min(
                        1000,
                        Math.max(0,
                                (int) (ripable.getRipStatus().progress * 1000.0f)));
                JProgressBar progressBar = progressMap.get(ripable);
                if(progressBar != null) {
                    progressBar.setValue(progress);
                }
            }
        }
    }

    /*
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentHidden(ComponentEvent e) {
        // Stops polling while the panel is hidden; componentShown starts it again.
        timer.stop();
    }

    /*
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentShown(ComponentEvent e) {
        timer.start();
    }

    /*
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentMoved(ComponentEvent e) {
    }

    /*
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentResized(ComponentEvent e) {
    }
}
