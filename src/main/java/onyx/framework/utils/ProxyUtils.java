package onyx.framework.utils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Puts a visual proxy into a frame of its own (used by the test harnesses).
 */
public class ProxyUtils {

    /**
     * @return a frame of the given size holding the component (not yet shown)
     */
    public static JFrame getProxyFrame(Component proxy, int width, int height) {
        JFrame frame = new JFrame(proxy == null ? "" : proxy.getClass().getSimpleName());
        frame.getContentPane().setLayout(new BorderLayout());
        if (proxy != null) {
            frame.getContentPane().add(proxy, BorderLayout.CENTER);
        }
        frame.setSize(width, height);
        return frame;
    }

    /** Show the component in a frame of its own that ends the program when closed. */
    public static void showProxy(Component proxy) {
        JFrame frame = getProxyFrame(proxy, 500, 500);
        // pack() replaces the 500x500 from getProxyFrame with the content's preferred size.
        frame.pack();
        // Closing this window ends the whole JVM, not just the frame.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
