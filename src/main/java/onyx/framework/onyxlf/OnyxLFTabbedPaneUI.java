/*
 * Swing tabbed-pane delegate that fills unselected tabs with a vertical gradient and the selected
 * tab with a flat background colour, then draws an antialiased rounded outline around each tab.
 * installDefaults loads the three colours and overwrites the inherited lightHighlight with the tab
 * border colour; that colour is used for tab outlines and for the top content edge. The top,
 * bottom and right content-border edges are redrawn so that they leave a gap where the selected
 * tab joins the content. Runs are indented 3 pixels per run, the run overlap scales with the tab
 * size, and no focus indicator is drawn.
 */
package onyx.framework.onyxlf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Default Onyx tabbed pane UI.
 * 
 */
public class OnyxLFTabbedPaneUI extends BasicTabbedPaneUI {
	protected Color background;
	protected Color gradientLight;
	protected Color gradientDark;

	/**
	 * Creates OnyxLFTabbedPane UI.
	 * 
	 * @param c component
	 * @return tabbed pane ui
	 */
	public static ComponentUI createUI(JComponent c) {

		return new OnyxLFTabbedPaneUI();

	}

	@Override
	protected void installDefaults() {

		super.installDefaults();

		background = UIManager.getColor("TabbedPane.background");
		gradientLight = UIManager.getColor("TabbedPane.gradientLight");
		gradientDark = UIManager.getColor("TabbedPane.gradientDark");
		// lightHighlight is inherited from BasicTabbedPaneUI; reassigning it here changes the
		// colour of every outline this class draws with it.
		lightHighlight = UIManager.getColor("TabbedPane.border");

	}

	@Override
	protected void uninstallDefaults() {

		super.uninstallDefaults();

		background = null;
		gradientLight = null;
		gradientDark = null;

	}

	@Override
	protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) {

		g.setColor(lightHighlight);

		// With top tabs and a selection, the full line is drawn first. The segment under the
		// selected tab is then overdrawn in the background colour, e.g. a tab at x 10 with width
		// 60 erases pixels 10 through 69, so the selected tab opens into the content.
		if (tabPlacement == JTabbedPane.TOP && selectedIndex >= 0) {

			// getTabBounds fills in the Rectangle passed to it and returns it.
			Rectangle selectedRect = getTabBounds(selectedIndex, new Rectangle());

			// Draw line below the tabs, then blank it out under the selected tab
			g.drawLine(x, y, x + w - 1, y);

			if (selectedRect.x + selectedRect.width < x + w - 2)
				g.drawLine(selectedRect.x + selectedRect.width, y, x + w - 2, y);

			g.setColor(background);
			g.drawLine(selectedRect.x, y, selectedRect.x + selectedRect.width - 1, y);

		} else
			g.drawLine(x, y, x + w - 2, y);

	}

	@Override
	protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) {

		g.setColor(shadow);

		if (tabPlacement == JTabbedPane.BOTTOM && selectedIndex >= 0) {

			// The selected tab is read from the inherited rects array. The line stops at
			// selectedRect.x - 1 and resumes at its right edge, leaving a gap the width of the
			// tab.
			Rectangle selectedRect = rects[selectedIndex];

			g.drawLine(x + 1, y + h - 1, selectedRect.x - 1, y + h - 1);

			if (selectedRect.x + selectedRect.width < x + w - 2)
				g.drawLine(selectedRect.x + selectedRect.width, y + h - 1, x + w - 2, y + h - 1);

		} else
			g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);

	}

	@Override
	protected void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) {
		g.setColor(shadow);

		if (tabPlacement == JTabbedPane.RIGHT && selectedIndex >= 0) {

			// Works like the bottom edge but runs vertically, leaving the selected tab's height
			// open on the right side.
			Rectangle selectedRect = rects[selectedIndex];

			g.drawLine(x + w - 1, y + 1, x + w - 1, selectedRect.y - 1);

			if (selectedRect.y + selectedRect.height < y + h - 2)
				g.drawLine(x + w - 1, selectedRect.y + selectedRect.height, x + w - 1, y + h - 2);

		} else
			g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);

	}

	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {

		Graphics2D g2d = (Graphics2D) g;

		// The gradient is vertical across the tab's own height, light at the top and dark at the
		// bottom.
		if (isSelected)
			g2d.setColor(background);
		else {
			GradientPaint gp = new GradientPaint(x, y, gradientLight, x, y + h, gradientDark);
			g2d.setPaint(gp);
		}

		switch (tabPlacement) {

		case BOTTOM:

			g2d.fillRect(x + 1, y, w - 2, h - 3);

			g2d.drawLine(x + 2, y + h - 3, x + w - 3, y + h - 3);
			g2d.drawLine(x + 3, y + h - 2, x + w - 4, y + h - 2);

			break;

		case LEFT:

			g2d.fillRect(x + 1, y + 1, w - 1, h - 2);
			break;

		case RIGHT:

			g2d.fillRect(x, y + 1, w - 1, h - 2);
			break;

		default:

			// Top tabs (the default case) start the fill at y + 3 and add two shorter rows above
			// it to round the corners. For w = 60, row y + 2 spans x + 2 to x + 57 and row y + 1
			// spans x + 3 to x + 56; the bottom case mirrors this downward.
			g2d.fillRect(x + 1, y + 3, w - 2, h - 3);
			g2d.drawLine(x + 2, y + 2, x + w - 3, y + 2);
			g2d.drawLine(x + 3, y + 1, x + w - 4, y + 1);

		}

	}

	@Override
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {

		Graphics2D g2d = (Graphics2D) g;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setStroke(new BasicStroke(1.5f));
		g2d.setColor(lightHighlight);

		switch (tabPlacement) {

		case BOTTOM:
			// Each case grows the outline 2 pixels toward the content side: upward for bottom
			// tabs, rightward for left tabs, leftward for right tabs and downward for top tabs.
			g2d.drawRoundRect(x, y - 2, w, h + 2, 6, 6);
			break;

		case LEFT:
			g2d.drawRoundRect(x, y, w + 2, h, 6, 6);
			break;

		case RIGHT:
			g2d.drawRoundRect(x - 2, y, w + 2, h, 6, 6);
			break;

		default:
			g2d.drawRoundRect(x, y, w, h + 2, 6, 6);
			break;

		}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

	}

	@Override
	protected int getTabRunIndent(int tabPlacement, int run) {
		// Run 0 gets no indent, run 1 gets 3 pixels and run 2 gets 6 pixels.
		return run * 3;
	}

	@Override
	protected int getTabRunOverlay(int tabPlacement) {

		if (tabPlacement == LEFT || tabPlacement == RIGHT) {
			// This also stores the result in the inherited tabRunOverlay field. For example, a
			// maxTabWidth of 80 gives 8, and a maxTabHeight of 24 gives round(5.28) = 5.
			tabRunOverlay = (int) Math.round(maxTabWidth * .10);
		} else {
			tabRunOverlay = (int) Math.round(maxTabHeight * .22);
		}

		return tabRunOverlay;
	}

	/**
	 * The body is empty, so no focus indicator is painted on any tab.
	 */
	@Override
	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect,
			Rectangle textRect, boolean isSelected) {

	}
}
