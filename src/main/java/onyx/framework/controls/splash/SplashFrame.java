package onyx.framework.controls.splash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 *  <p> Title: SplashFrame Class. </p>
 *  
 *  <p> Description: This is a Java Splash Frame to facilitate the implementation of the splash
 *  screen.  </p>
 */

@SuppressWarnings("serial")
public class SplashFrame extends JWindow
implements ImageObserver, Runnable {
	/**
	 * Milliseconds before the window closes on its own; -1 keeps it open until finish is called.
	 */
	int displayTime;
	long firstDisplayed;

	Image image;

	boolean alwaysOnTop = false;
	boolean display = true;
	
	JProgressBar progressBar;

	public SplashFrame(ImageIcon i, int duration) {
		displayTime = duration;
		image = i.getImage();

		try {
			// Older runtimes may not have this method or may forbid it, so failure is tolerated
			// and toFront is used instead.
			setAlwaysOnTop(true);
			alwaysOnTop = true;
		} catch (java.lang.SecurityException secx) {}
		  catch (java.lang.NoSuchMethodError   nosx) {}

		this.setLayout(new BorderLayout());

		firstDisplayed = System.currentTimeMillis();
		
		// The thread is started after splash runs, so the first loop pass finds the progress bar.
		splash();	 // Delegate implementation to layout/repaint the splash screen

		new Thread(this).start();
	}

	public void run() {
		
		while (display) {
			try {
				image.getWidth(this); 		// Force screen area to be redrawn
	        	setSize(getPreferredSize());
	        	if (!alwaysOnTop)
	        		toFront(); 				// As long as we have focus
	        	// The timer starts again each time splash runs, which includes when the image
	        	// finishes loading.
	        	if ((System.currentTimeMillis() - firstDisplayed) > displayTime && displayTime != -1) {
	        		finish();
	        	}
	        	Thread.sleep(90); 			// 90ms update time 
	        	progressBar.repaint();
	        } catch (InterruptedException ix) { ix.printStackTrace(); }
		}
	}

	public void finish() {

		// Clearing the flag ends the update loop in run.
		display = false;
		
		setVisible(false);
		dispose();
	}

	public boolean imageUpdate(Image img, int infoflags,
			int x, int y, int width, int height) {
		// Returning false once every bit of the image is loaded stops more image updates.
		boolean state = infoflags == ALLBITS;
		if (state) splash(); // All bits are available, draw the splash
		return !state;
	}

	private synchronized void splash() {
		ImageCanvas ic = new ImageCanvas(image);
		ic.setSize(
				image.getWidth(null), image.getHeight(null));
		add(ic, BorderLayout.CENTER);

		progressBar = new JProgressBar(0, 100);
		progressBar.setIndeterminate(true);
		add(progressBar, BorderLayout.SOUTH);
		
		pack();

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize(); // Center splash screen
		Dimension s = getSize();
		// Shifting right by one halves the gap, which centres the window.
		setLocation((d.width - s.width) >> 1, (d.height - s.height) >> 1);
		setVisible(true);

		firstDisplayed = System.currentTimeMillis();
	}
} // End of SplashFrame class
