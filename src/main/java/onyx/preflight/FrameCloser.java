package onyx.preflight;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shuts the layout application down when its frame is closed with the X (system menu).
 */
class FrameCloser extends WindowAdapter {

    private final PreflightFrame frame;

    FrameCloser(PreflightFrame frame) {
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        frame.app.shutdown();
    }
}
