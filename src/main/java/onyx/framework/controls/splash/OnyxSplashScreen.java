/*
 * Shows an image in an undecorated window, optionally above an indeterminate progress bar. If the
 * JVM put up a native splash screen, the window takes that screen's bounds plus the bar's height;
 * otherwise it is centred on the screen. The progress methods do nothing when no bar was made, and
 * hideSplash removes the window on the event dispatch thread.
 */
package onyx.framework.controls.splash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import onyx.framework.controls.layout.StackedBorderLayout;

@SuppressWarnings("serial")
public class OnyxSplashScreen extends JWindow
{
	private JProgressBar progress;
	
	public OnyxSplashScreen(ImageIcon bgImage, boolean showProgress)
	{
		this(bgImage, showProgress, null);
	}
	
	public OnyxSplashScreen(ImageIcon bgImage, boolean showProgress, String progressString)
	{
		JPanel splashPanel = new JPanel(new StackedBorderLayout());
		
		splashPanel.add(new JLabel(bgImage), BorderLayout.CENTER);
		
		if(showProgress)
		{
			progress = new JProgressBar();	
			progress.setIndeterminate(true);
			// When no string is given, the painted text is the bar's default percentage.
			progress.setStringPainted(true);
			if(progressString != null)
				progress.setString(progressString);
	
			splashPanel.add(progress,BorderLayout.SOUTH);
		}
		
		add(splashPanel,BorderLayout.CENTER);
		// Packed before positioning so the panel and the bar have the sizes used below.
		pack();
		
		// Center Default
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		// We can set location with AWT!
		SplashScreen splash = SplashScreen.getSplashScreen();
		if(splash != null)
		{
			// Set bounds to location of splash and size of panel plus progress height
			Rectangle rect = splash.getBounds();
			if(showProgress)
				rect.height += progress.getHeight();
			
			this.setBounds(rect);
		}
		else
		{
			Dimension compSize = splashPanel.getPreferredSize();
			// A 1920 by 1080 screen and a 300 by 320 panel place the corner at 810, 380.
			setLocation(screenSize.width/2 - (compSize.width/2),  screenSize.height/2 - (compSize.height/2));
		}

		setAlwaysOnTop(false);
		setVisible(true);
		
		splash = null;
		splash = null;
	}
	
	public void setIndeterminate(boolean indeterminate)
	{
		if(progress != null)
			progress.setIndeterminate(indeterminate);
	}
	
	public void setString(String message)
	{
		if(progress != null)
			progress.setString(message);
	}

	public void setValue(double value)
	{
		if(progress != null)
		{
			// Maps 0 to 1 onto 0 to 100, so 0.456 becomes 45. Out-of-range values are clamped, and
			// NaN falls through to 0.
			if(value > 1.0)
				progress.setValue(100);
			else if (value < 0.0)
				progress.setValue(0);
			else
				progress.setValue((int)(value*100));
		}
	}
	
	/** Closes the splash screen (hides and disposes it). */
	public void close()
	{
		hideSplash();
	}

	public void hideSplash()
	{
		// Queued on the event dispatch thread, so a caller on another thread returns before the
		// window is gone.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				setAlwaysOnTop(true);
				setVisible(false);
				dispose();
			}
		});
		
	}
	
	public static void main(String[] args)
	{
		// Demo: a blank 300 by 300 image shows for five seconds, then a frame opens, and the
		// splash closes a second later.
		OnyxSplashScreen splash = new OnyxSplashScreen(new ImageIcon(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)), true);
		
		try
		{
			Thread.sleep(5000);
		}
		catch(InterruptedException e)
		{}
		
		// Sample frame
		JFrame frame = new JFrame("Test Splash Screen");
		frame.setSize(1000, 1000);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setVisible(true);
		
		try
		{
			Thread.sleep(1000);
		}
		catch(InterruptedException e)
		{}
		
		splash.hideSplash();
	}
}
