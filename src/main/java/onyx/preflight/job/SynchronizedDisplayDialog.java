/*
 * Wraps a SynchronizedDisplay in a panel that is shown in an application-modal dialog, created on
 * first use and reused afterwards. The display runs only while the dialog is showing.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A dialog window that includes a SynchronizedDisplay.
 */
public class SynchronizedDisplayDialog extends JPanel {
	
	public static final int WIDTH = 400;
	public static final int HEIGHT = 400;

	private JDialog dialog = null;
	private JComponent parent;
	private SynchronizedDisplay display;
	
	public SynchronizedDisplayDialog(JComponent parent) {
		this.parent = parent;
		setLayout(new BorderLayout());
		display = new SynchronizedDisplay(400, 200);
		add(display);
	}
		
	/**
	 * Reports whether the dialog is showing rather than the panel's own visibility; it is false
	 * before the first showDialog call.
	 */
	public boolean isVisible() {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}
	
	/**
	 * Show the dialog
	 * 
	 * @param visible
	 */
	public void showDialog(boolean visible) {
		if (dialog == null) {
			Window window = SwingUtilities.windowForComponent(parent);
			// Built once, with the dialog's bottom-right corner placed on the parent's
			// bottom-right corner on screen.
			dialog = new JDialog(window, "", Dialog.ModalityType.APPLICATION_MODAL);
			Container contentPane = dialog.getContentPane();
			contentPane.setLayout(new BorderLayout());
			contentPane.add(this, BorderLayout.CENTER);
			dialog.setTitle("");
			dialog.pack();
			Point screenPoint = parent.getLocationOnScreen();
			dialog.setLocation(screenPoint.x + parent.getWidth() - dialog.getWidth(),
					           screenPoint.y + parent.getHeight() - dialog.getHeight());
			dialog.setResizable(false);
		}
		// Because the dialog is modal, setVisible(true) blocks until it closes, so the display
		// runs only while the dialog is on screen.
		display.start();
		dialog.setVisible(visible);
		display.stop();
	}
	
}
