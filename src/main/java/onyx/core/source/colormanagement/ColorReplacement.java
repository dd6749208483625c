/*
 * Wraps its own copy of a ColorReplace, which pairs a source pixel in a color space with a
 * replacement spot color, and formats that pixel as text. Spot colors come from a native library.
 * The static initializer loads and registers it, and loadSpots fetches the native array, sorts it
 * and stores it in a shared static Vector. getSpots returns that cached list, loading it either
 * directly or on a worker thread behind a modal progress dialog. Cloning, equality and hashing all
 * go through the wrapped object.
 */
package onyx.core.source.colormanagement;

import java.awt.color.ColorSpace;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import onyx.framework.color.spotcolor.ColorReplace;
import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class ColorReplacement implements Cloneable
{
	private static Vector<SpotColor> spots;
	private ColorReplace colorReplace;

	public static final UIProperty UI_TABLE_ELEMENT = new UIProperty("TABLE_ELEMENT");

	private static final String NATIVE_LIBRARY = "OnxJNI";

	static{
		// If the library fails to load or registration throws, the error is only logged. Later
		// calls to the native methods then throw UnsatisfiedLinkError.
		if (DllLoader.load(NATIVE_LIBRARY))
		{
			try{
				RegisterNatives();
			}
			catch(Exception e)
			{
				ErrorLog.getInstance().logError(e.getMessage());
				int x = 0;
			}
		}
	}

	public ColorReplacement(ColorReplace colorReplace)
	{
		// A null argument is stored as null. Only clone, equals and hashCode handle that case; the
		// accessors dereference it.
		this.colorReplace = (colorReplace != null) ? colorReplace.clone() : null ;
	}

	public float[] getPixel()
	{
		return colorReplace.getPixel();
	}

	public ColorSpace getColorSpace()
	{
		return colorReplace.getColorSpace();
	}

	public SpotColor getReplacementColor()
	{
		return colorReplace.getReplacementColor();
	}

	public void setPixel(float[] pixel)
	{
		colorReplace.setPixel(pixel);
	}

	public void setReplacementColor(SpotColor replacementColor)
	{
		colorReplace.setReplacementColor(replacementColor);
	}


	private native static void RegisterNatives();
	private native static SpotColor[] getSpotColorArray();

	/**
	 * Sorts the native array by SpotColor's natural ordering before copying it into a fresh
	 * Vector, so anyone reading spots sees sorted entries.
	 */
	static void loadSpots() {
		spots = new Vector<SpotColor>();
		SpotColor[] spotsa = getSpotColorArray();
		Arrays.sort(spotsa);
		Collections.addAll(spots, spotsa);
	}

	private static BasicDialog spotDialog;

	// With showDialog set, the spots are loaded on a background thread behind a modal progress dialog.
	public static Vector<SpotColor> getSpots(boolean showDialog)
	{
		if (spots != null && spots.size() > 0)
			return spots;

		if (showDialog)
		{
			if (spotDialog == null)
				spotDialog = new SpotLoadingDialog();
			// The dialog is modal, so this call returns only once the loader thread disposes it or
			// the user closes it. The field is then cleared so the next load builds a new dialog.
			spotDialog.showDialog(true);
			spotDialog = null;
		}
		else
		{
			loadSpots();
		}
		if (spots == null)
			spots = new Vector<SpotColor>();

		return spots;
	}

	static class SpotLoadingDialog extends BasicDialog
	{
		/**
		 * Counted down when the window first opens. The loader waits on it so dispose cannot run
		 * before the modal dialog is showing.
		 */
		private final CountDownLatch opened = new CountDownLatch(1);

		SpotLoadingDialog() {

			super(OnyxApp.getOwningFrame(), true);

			JPanel mainPanel = new JPanel();
			mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

			ProgressStatusPanel statusPanel = new ProgressStatusPanel(ResourceProvider.Factory.getInstance().getString(ColorManagementTool.class, "retrieving_spots"),true);
			mainPanel.add(statusPanel);


			setView(mainPanel);

			setWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e)
				{
					setVisible(false);
				}

				public void windowOpened(WindowEvent e)
				{
					opened.countDown();
				}
			});

			Thread thread = new Thread(new Runnable() {
				public void run()
				{
					try
					{
						loadSpots();
					}
					finally
					{
						try
						{
							// Loading may finish before the window opens, and waiting here keeps
							// dispose from running ahead of the dialog appearing. An interrupt
							// restores the flag and still goes on to dispose.
							opened.await();
						}
						catch (InterruptedException e)
						{
							Thread.currentThread().interrupt();
						}
						dispose();
					}
				}
			});
			thread.start();

		}
	}

	public String getPixelDescription()
	{
		if (colorReplace.getPixel() == null)
			return "";

		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < colorReplace.getPixel().length; i++)
		{
			// Each channel value in 0..1 is scaled by 255 and truncated, so 0.5 gives 127. It is
			// written after the color space's component name.
			temp.append(colorReplace.getColorSpace().getName(i)).append(':').append((int)(colorReplace.getPixel()[i] * 0xFF)).append(' ');
		}
		return temp.toString();
	}

	public String getPixelDescriptionPercent()
	{
		if (colorReplace.getPixel() == null)
			return "";

		StringBuffer temp = new StringBuffer();
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(0);
		float[] pixel = colorReplace.getPixel();
		for (int i = 0; i < pixel.length; i++)
		{
			// The default number instance rounds to a whole percent, so 0.126 gives 12.6 and
			// prints as 13.
			String value = formatter.format(pixel[i] * 100);
			temp.append(colorReplace.getColorSpace().getName(i)).append(':').append(value).append("% ");
		}
		return temp.toString();
	}

	public boolean isValid()
	{
		return getPixel() != null && getReplacementColor() != null;
	}

	public float[] replace(){
		float[] res = colorReplace.getReplacementColor().getPixel(colorReplace.getColorSpace());
		// Looks up the replacement spot's pixel in this pixel's color space, and falls back to the
		// original pixel when the spot gives none.
		return res == null ? colorReplace.getPixel() : res;
	}

	public ColorReplacement clone(){
		try
		{
			// Makes a shallow copy first, then clones the wrapped ColorReplace so the two
			// instances never share it. The catch cannot trigger because this class implements
			// Cloneable.
			ColorReplacement ret = (ColorReplacement) super.clone();
			if (colorReplace != null)
				ret.colorReplace = colorReplace.clone();
			return ret;

		} catch (CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}

	public boolean equals(Object obj){
		if (this == obj)
			return true;

		if (obj == null || getClass() != obj.getClass())
			return false;

		ColorReplacement cr = (ColorReplacement) obj;

		return (colorReplace != null) ? colorReplace.equals(cr.colorReplace) : cr.colorReplace == null;
	}

	public int hashCode(){
		return (colorReplace != null) ?  colorReplace.hashCode() : 0;
	}
}
