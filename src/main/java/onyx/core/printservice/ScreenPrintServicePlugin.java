/*
 * Shows the print image in a Swing window instead of sending it to a printer, treating the
 * window's lifetime as the print. doPrint sets the printing flag, builds the frame under the lock,
 * reports full progress to the listener and then blocks the calling thread until hideFrame clears
 * the flag, either through cancelPrint or when the user closes the window.
 */
package onyx.core.printservice;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import onyx.framework.media.jai.widget.ImagePanel;

public class ScreenPrintServicePlugin implements IPrintServicePlugin {
    JFrame frame;
    private final Object lock;
    /**
     * True from the start of doPrint until hideFrame runs; the wait loops in showFrame and doPrint
     * both end when it goes false.
     */
    private final AtomicBoolean printing = new AtomicBoolean(false);
    private IPrintStatusListener listener;

    public ScreenPrintServicePlugin() {
        lock = new Object();
    }

    @Override
    public void cancelPrint() {
        hideFrame();
    }

    @Override
    public boolean doPrint(PrintRequest request) {
        if (printing.get()) {
            // A second doPrint on the same instance while one is in progress is rejected, not
            // queued.
            throw new UnsupportedOperationException("Already Printing! Printing multiple times is not supported!");
        }

        printing.set(true);
        showFrame(request);

        while (printing.get()) {}

        return true;
    }

    @Override
    public void registerListener(IPrintStatusListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }


    private void showFrame(PrintRequest request) {
        synchronized (lock) {
            frame = new JFrame(request.jobName);
            frame.setSize(500, 500);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    super.windowClosing(e);
                    hideFrame();
                }
            });
            ImagePanel imagePanel = new ImagePanel(request.printImage.getPlanarImage());
            frame.add(imagePanel);
            if (listener != null) {
                // Progress is reported as complete once the frame is built, before it is shown.
                listener.printStatusUpdated(1.0f);
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs on the Swing event thread, reading the frame field set under the lock
                // above.
                frame.setVisible(true);
            }
        });

        // Holds the print thread here until the flag is cleared, so doPrint's own wait loop finds
        // it already false.
        while (printing.get()) {}
    }

    final void hideFrame() {
        // Only hide the frame if we're actively printing
        if (printing.get()) {
            synchronized (lock) {
                frame.setVisible(false);
                frame.dispose();
                frame = null;
            }

            printing.set(false);
        }
    }
}
