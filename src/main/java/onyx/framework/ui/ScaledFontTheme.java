/*
 * Builds a fixed copy of an Alloy font theme with resized fonts and serves it through the
 * AlloyFontTheme getters. Each constructor reads all six fonts from the given theme once, derives
 * a new size for each, and stores it wrapped as a FontUIResource. The getters then return those
 * stored objects. One constructor multiplies each font's own size by a factor; the other gives all
 * six the same absolute size.
 */
package onyx.framework.ui;

import com.incors.plaf.alloy.AlloyFontTheme;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

// Class to change the fonts of an AlloyTheme

public class ScaledFontTheme implements AlloyFontTheme {

	/**
	 * Each of these is set only in a constructor and never reassigned.
	 */
	private FontUIResource controlTextFont;
	private FontUIResource systemTextFont;
	private FontUIResource menuTextFont;
	private FontUIResource userTextFont;
	private FontUIResource windowTitleFont;
	private FontUIResource subTextFont;

	// Constructor that scales the fonts by a constant
	public ScaledFontTheme(AlloyFontTheme t, double scalingFactor) {
		Font f;
		float size;

		f = t.getControlTextFont();
		size = f.getSize2D();
		// For example, a 12-point font with scalingFactor 1.5 becomes 18 points. The float cast
		// selects deriveFont(float), which sets size; deriveFont(int) would set style instead.
		controlTextFont = new FontUIResource(f.deriveFont((float) (size * scalingFactor)));

		f = t.getSystemTextFont();
		size = f.getSize2D();
		systemTextFont = new FontUIResource(f.deriveFont((float) (size * scalingFactor)));

		f = t.getMenuTextFont();
		size = f.getSize2D();
		menuTextFont = new FontUIResource(f.deriveFont((float) (size * scalingFactor)));

		f = t.getUserTextFont();
		size = f.getSize2D();
		userTextFont = new FontUIResource(f.deriveFont((float) (size * scalingFactor)));

		f = t.getWindowTitleFont();
		size = f.getSize2D();
		windowTitleFont = new FontUIResource(f.deriveFont((float) (size * scalingFactor)));

		f = t.getSubTextFont();
		size = f.getSize2D();
		subTextFont = new FontUIResource(f.deriveFont((float) (size * scalingFactor)));
	}
	
	// Constructor that sets all fonts to the same size
	public ScaledFontTheme(AlloyFontTheme t, float fontSize) {
		// An int argument such as 2 picks this constructor over the double one, because int widens
		// to float more specifically than to double.
		Font f;

		f = t.getControlTextFont();
		controlTextFont = new FontUIResource(f.deriveFont(fontSize));

		f = t.getSystemTextFont();
		systemTextFont = new FontUIResource(f.deriveFont(fontSize));

		f = t.getMenuTextFont();
		menuTextFont = new FontUIResource(f.deriveFont(fontSize));

		f = t.getUserTextFont();
		userTextFont = new FontUIResource(f.deriveFont(fontSize));

		f = t.getWindowTitleFont();
		windowTitleFont = new FontUIResource(f.deriveFont(fontSize));

		f = t.getSubTextFont();
		subTextFont = new FontUIResource(f.deriveFont(fontSize));
	}

	@Override
	public FontUIResource getControlTextFont() {
		return controlTextFont;
	}

	@Override
	public FontUIResource getSystemTextFont() {
		return systemTextFont;
	}

	@Override
	public FontUIResource getUserTextFont() {
		return userTextFont;
	}

	@Override
	public FontUIResource getMenuTextFont() {
		return menuTextFont;
	}

	@Override
	public FontUIResource getWindowTitleFont() {
		return windowTitleFont;
	}

	@Override
	public FontUIResource getSubTextFont() {
		return subTextFont;
	}
}
