/*
 * Swing slider delegate that paints a 12-pixel-high gradient track and a rounded gradient thumb,
 * and fixes the slider's sizes to the constants below. installDefaults reads the six colours from
 * UIManager, and paintTrack and paintThumb then paint with them. paintTrack narrows the inherited
 * trackRect while it paints and then restores it. paintThumb centres the thumb on that restored
 * track's vertical middle. The keyboard overrides swap the plain Page Up/Down bindings for
 * Ctrl-modified ones and unregister a fixed set of keystrokes on uninstall.
 */
package onyx.framework.onyxlf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Default Onyx slider
 */
public class OnyxLFSliderUI extends BasicSliderUI {

	/**
	 * The 26-pixel side is the thickness across the track in either orientation; 250 and 43 are
	 * the preferred and minimum lengths along it.
	 */
	static final Dimension PREFERRED_HORIZONTAL_SIZE = new Dimension(250, 26);
	static final Dimension PREFERRED_VERTICAL_SIZE = new Dimension(26, 250);
	static final Dimension MINIMUM_HORIZONTAL_SIZE = new Dimension(43, 26);
	static final Dimension MINIMUM_VERTICAL_SIZE = new Dimension(26, 43);

	protected Color thumbGradientLight;
	protected Color thumbGradientDark;
	protected Color trackGradientDark;
	protected Color trackGradientLight;
	protected Color accentLine;
	protected Color accentShadow;

	/**
	 * Guards the colour lookups so they run only on the first installDefaults call on this
	 * instance; a later reinstall keeps the colours read the first time.
	 */
	private boolean defaults_initialized = false;

	public OnyxLFSliderUI(JSlider slider) {
		super(slider);
	}

	/**
	 * Creates OnyxLFSlider UI.
	 * 
	 * @param c component
	 * @return slider ui
	 */
	public static ComponentUI createUI(JComponent c) {
		// A component that is not a JSlider makes this cast throw ClassCastException.
		return new OnyxLFSliderUI((JSlider) c);
	}

	/** {@inheritDoc} */
	@Override
	protected void installDefaults(JSlider slider) {
		super.installDefaults(slider);

		if (!defaults_initialized) {

			// UIManager.getColor yields null for a missing key; GradientPaint rejects null
			// colours, so the painting methods need these keys defined.
			thumbGradientLight = UIManager.getColor("Slider.thumbGradientLight");
			thumbGradientDark = UIManager.getColor("Slider.thumbGradientDark");
			trackGradientDark = UIManager.getColor("Slider.trackGradientDark");
			trackGradientLight = UIManager.getColor("Slider.trackGradientLight");
			accentLine = UIManager.getColor("Slider.accentLine");
			accentShadow = UIManager.getColor("Slider.accentShadow");

			defaults_initialized = true;
		}

	}

	/**
	 * @return The preferred size when the track is horizontal.
	 */
	@Override
	public Dimension getPreferredHorizontalSize() {
		return PREFERRED_HORIZONTAL_SIZE;
	}

	/**
	 * @return The preferred size when the track is vertical.
	 */
	@Override
	public Dimension getPreferredVerticalSize() {
		return PREFERRED_VERTICAL_SIZE;
	}

	/**
	 * @return The minimum size for a horizontal track.
	 */
	@Override
	public Dimension getMinimumHorizontalSize() {
		return MINIMUM_HORIZONTAL_SIZE;
	}

	/**
	 * @return The minimum size for a vertical track.
	 */
	@Override
	public Dimension getMinimumVerticalSize() {
		return MINIMUM_VERTICAL_SIZE;
	}

	/**
	 * The copies matter because the size getters return shared static Dimensions, so mutating a
	 * returned value would otherwise change the size of every slider using this UI.
	 */
	@Override
	public Dimension getPreferredSize(JComponent c) {
		// This returns a copy of the preferred size for the slider's orientation.
		if (slider.getOrientation() == JSlider.VERTICAL)
			return new Dimension(getPreferredVerticalSize());
		return new Dimension(getPreferredHorizontalSize());
	}

	@Override
	protected Dimension getThumbSize() {

		// A horizontal thumb is 12 wide and 20 tall; a vertical one swaps the two.
		if (slider.getOrientation() == JSlider.HORIZONTAL)
			return new Dimension(12, 20);

		return new Dimension(20, 12);

	}

	/**
	 * Returns the live inherited rectangle rather than a copy, so changing it changes the bounds
	 * the base class lays out and paints with.
	 */
	public Rectangle getTrackRect() {
		return trackRect;
	}

	/** {@inheritDoc} */
	@Override
	public void paintFocus(Graphics g) {
		super.paintFocus(g);
	}

	/** {@inheritDoc} */
	@Override
	public void paintTrack(Graphics g) {

		// Shrink the track to a fixed height, centred in its original bounds
		int height = trackRect.height;
		// This narrows trackRect itself while the track is painted; its bounds are restored
		// afterwards.
		trackRect.height = 12;
		// With the usual height of 26 the offset is (26 - 12) / 2 = 7, so the 12-pixel band sits 7
		// pixels below the original top.
		trackRect.y += (height - trackRect.height) / 2;

		// After this translation the track is drawn at the origin, and the gradient runs top to
		// bottom over the 12 pixels, from dark to light.
		g.translate(trackRect.x, trackRect.y);

		Graphics2D g2d = (Graphics2D) g;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setStroke(new BasicStroke(1));
		g2d.setPaint(new GradientPaint(0, 0, trackGradientDark, 0, trackRect.height, trackGradientLight));
		g2d.fillRoundRect(0, 0, trackRect.width, trackRect.height, 6, 6);

		g2d.setColor(new Color(0, 0, 0));
		// drawRoundRect with the same width and height reaches one pixel past the fill on the
		// right and bottom, giving a black outline around it.
		g2d.drawRoundRect(0, 0, trackRect.width, trackRect.height, 6, 6);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		g.translate(-trackRect.x, -trackRect.y);

		// This subtraction must run while trackRect.height is still 12, so it removes the same 7
		// pixels that were added; restoring the height first would make the offset zero and leave
		// y shifted.
		trackRect.y -= (height - trackRect.height) / 2;
		trackRect.height = height;

	}

	/** {@inheritDoc} */
	@Override
	public void paintThumb(Graphics g) {

		// An alias of the inherited thumbRect, not a copy.
		Rectangle knobBounds = thumbRect;

		Graphics2D g2d = (Graphics2D) g;

		int w = knobBounds.width;

		// The y offset ignores thumbRect.y and centres the thumb on the track instead, e.g. track
		// y 3, height 20, thumb height 20 gives 3 + 10 - 10 = 3.
		g2d.translate(knobBounds.x, (trackRect.y + (trackRect.height / 2)) - knobBounds.height / 2);

		// Only an enabled slider gets the gradient; a disabled one fills with whatever paint the
		// Graphics already holds.
		if (slider.isEnabled()) {
			GradientPaint gp = new GradientPaint(0, 0, thumbGradientLight, w, 0, thumbGradientDark);
			g2d.setPaint(gp);
		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setStroke(new BasicStroke(1));
		// Width and height are reduced by one so that both the fill and the outline stay inside
		// the thumb bounds.
		g2d.fillRoundRect(0, 0, knobBounds.width - 1, knobBounds.height - 1, 6, 6);

		g2d.setColor(new Color(0, 0, 0));
		g2d.drawRoundRect(0, 0, knobBounds.width - 1, knobBounds.height - 1, 6, 6);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		// Draw accent lines
		int y = 3;
		int h2 = 3;

		if (slider.getOrientation() == JSlider.HORIZONTAL) {
			// For a 20-pixel-high thumb the first line is at 20 / 2 - 3 = 7, followed by 10 and
			// 13; each has a shadow line one pixel lower and one pixel further right.
			y = knobBounds.height / 2 - h2;
			for (int i = 0; i < 3; i++) {

				g2d.setColor(accentLine);
				g2d.drawLine(3, y, knobBounds.width - 4, y);

				g2d.setColor(accentShadow);
				g2d.drawLine(4, y + 1, knobBounds.width - 3, y + 1);

				y += h2;
			}
		}

		g.translate(-knobBounds.x, -knobBounds.y);

	}

	/**
	 * Only the bindings made through registerKeyboardAction are touched. Ctrl+Page Up scrolls with
	 * direction 1 and Ctrl+Page Down with -1, active while the slider has focus.
	 */
	@Override
	protected void installKeyboardActions(JSlider sl) {

		super.installKeyboardActions(sl);

		sl.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
		sl.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));

		sl.registerKeyboardAction(new ActionScroller(sl, 1, true), KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
				InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
		sl.registerKeyboardAction(new ActionScroller(sl, -1, true), KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK),
				JComponent.WHEN_FOCUSED);

	}

	/**
	 * Remove any keyboard actions registered to the specified JSlider. This
	 * method is called by the uninstallUI method.
	 * 
	 * @param sl the JSlider
	 */
	@Override
	protected void uninstallKeyboardActions(JSlider sl) {
		// This does not call the superclass. It unregisters exactly these eight keystrokes,
		// including the Ctrl+Page Up/Down pair added in installKeyboardActions.
		sl.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
		sl.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
		sl.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK));

		sl.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
		sl.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
		sl.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK));

		sl.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
		sl.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0));
	}

}
