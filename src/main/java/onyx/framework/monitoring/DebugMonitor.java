/*
 * Opens one shared tabbed debug window once start is called; until then addMonitor does nothing.
 * The constructor builds the frame and adds a memory-usage tab. Each tab is added later on the
 * Swing event thread, which also places and shows the frame the first time.
 */
package onyx.framework.monitoring;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import onyx.framework.ui.FramePlacement;

public class DebugMonitor {
    
    final JFrame debugFrame = new JFrame("Debug Monitor");
    final JTabbedPane pane;

    private static DebugMonitor monitor;

    /**
     * Each call builds a new instance and frame and replaces the static reference.
     */
    public static void start() {
        monitor = new DebugMonitor();
    }

    public static boolean debugMonitoringEnabled() {
        return (monitor != null);
    }

    public static void addMonitor(final Component c, final String title) {
        if (debugMonitoringEnabled()) {
            monitor.addMonitorImpl(c, title);
        }
    }

    private DebugMonitor() {
        debugFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        FramePlacement.trackFramePlacement(debugFrame);
        debugFrame.setLayout(new java.awt.GridLayout(1,1));
        pane = new JTabbedPane();
        debugFrame.add(pane);
        final JPanel jp = new JPanel();
        final JComponent uiComponent = new MemoryMonitor(500).getUI();
        jp.add(uiComponent);
        addMonitorImpl(jp, "Memory Usage");
    }

    private void addMonitorImpl(final Component c, final String title) {
        // Deferred with invokeLater so the tab pane and frame are touched only on the Swing event
        // thread, even when addMonitor is called from another thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pane.add(title, c);
                if (!debugFrame.isVisible()) {
                    FramePlacement.setFramePosition(debugFrame);
                    debugFrame.setVisible(true);
                }
            }
        });
    }
}
