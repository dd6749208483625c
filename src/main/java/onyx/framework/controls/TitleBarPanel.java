/*
 * Builds a collapsible section: a gradient title bar with an optional icon, the title text and an
 * arrow, stacked above an optional work component. When collapsing is allowed, clicking the bar
 * calls setExpanded. That call swaps the arrow images, shows or hides the work component, and
 * sends each registered ActionListener an event whose command is EXPANDED_EVENT or
 * COLLAPSED_EVENT. Hovering swaps the arrow between its on and off images. The bar paints the
 * title itself, keeping clear of the icon on the left and the arrow's width on the right.
 */
package onyx.framework.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GradientPaint;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.LineMetrics;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.utils.ImageUtil;

public class TitleBarPanel extends JPanel implements MouseListener
{
	public final static String EXPANDED_EVENT = "EXPANDED_EVENT";
	public final static String COLLAPSED_EVENT = "COLLAPSED_EVENT";

	String title;
	ImageIcon icon;
	private TitlePanel titlePanel;
	private JComponent workPanel;

	private Color backgroundColor;

	private JLabel iconLabel;
	private JLabel collapseLabel;

	/**
	 * Also read by TitlePanel, which uses its width to keep the title clear of the arrow, so it
	 * must not be null when the bar paints.
	 */
	ImageIcon mouseOnIcon;
	private ImageIcon mouseOffIcon;

	private boolean allowCollapse;
	private boolean collapsed;

	private Vector<ActionListener> actionListeners;

	public TitleBarPanel()
	{
		this("", null);
	}

	public TitleBarPanel(String t)
	{
		this(t, null);
	}

	public TitleBarPanel(String t, ImageIcon i)
	{
		title = t;
		icon = i;
		allowCollapse = false;
		collapsed = false;
		backgroundColor = SystemColor.control;
		actionListeners = new Vector<ActionListener>();

		setOpaque(false);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		mouseOnIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_up_arrow_on.png");
		mouseOffIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_up_arrow_off.png");

		iconLabel = new JLabel(icon);
		collapseLabel = new JLabel(mouseOffIcon);
		// Hidden until setAllowCollapse(true); until then, clicks and hover on the bar change
		// nothing.
		collapseLabel.setVisible(false);

		// The gradient runs from white on the left to the panel colour on the right; setPanelColor
		// replaces only the end colour.
		titlePanel = new TitlePanel(TitlePanel.HORIZONTAL_PANEL, Color.WHITE, backgroundColor);
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
		titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		titlePanel.addMouseListener(this);
		titlePanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		titlePanel.add(iconLabel);
		titlePanel.add(Box.createHorizontalGlue());
		titlePanel.add(collapseLabel);

		add(titlePanel);
	}

	public JComponent getWorkPanel()
	{
		return workPanel;
	}

	/**
	 * BoxLayout ignores the BorderLayout.CENTER constraint, so the work component is simply
	 * stacked below the title bar, replacing any earlier one.
	 */
	public void setWorkPanel(JComponent c)
	{
		if (workPanel != null) {
			remove(workPanel);
		}
		workPanel = c;
		add(workPanel, BorderLayout.CENTER);
	}

	public JPanel getTitlePanel()
	{
		return titlePanel;
	}

	public boolean getExpanded()
	{
		return !collapsed;
	}

	public void setAllowCollapse(boolean val)
	{
		allowCollapse = val;
		collapseLabel.setVisible(allowCollapse);
		collapseLabel.updateUI();
	}

	/**
	 * Recolours the work component and the gradient's end; the gradient's start stays white.
	 */
	public void setPanelColor(Color c)
	{
		if (workPanel != null) {
			workPanel.setBackground(c);
			workPanel.updateUI();
		}

		if (titlePanel != null) {
			titlePanel.setColors(Color.WHITE, c);
		}
	}

	public void setBorder()
	{
	}

	public void addActionListener(ActionListener al)
	{
		actionListeners.add(al);
	}

	public void removeActionListener(ActionListener al)
	{
		actionListeners.remove(al);
	}

	/**
	 * The arrow images are reloaded on every call: up arrows when expanding, down arrows when
	 * collapsing, with the off image shown at the end. Listeners run in registration order after
	 * the work component's visibility has changed, and each gets a new ActionEvent with id 0.
	 */
	public void setExpanded(boolean val)
	{
		collapsed = !val;

		if (val) {

			mouseOnIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_up_arrow_on.png");
			mouseOffIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_up_arrow_off.png");
			if (workPanel != null) {
				workPanel.setVisible(true);
			}
			updateUI();
			Dimension d = titlePanel.getPreferredSize();
			d.width = getWidth();
			if (workPanel != null) {
				d.height += workPanel.getPreferredSize().height;
			}

			for (int i = 0; i < actionListeners.size(); i++) {
				actionListeners.get(i).actionPerformed(new ActionEvent(this, 0, EXPANDED_EVENT));
			}

			updateUI();

		}
		else {
			mouseOnIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_down_arrow_on.png");
			mouseOffIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_down_arrow_off.png");

			if (workPanel != null) {
				workPanel.setVisible(false);
			}
			updateUI();
			Dimension d = titlePanel.getPreferredSize();
			d.width = getWidth();

			for (int i = 0; i < actionListeners.size(); i++) {
				actionListeners.get(i).actionPerformed(new ActionEvent(this, 0, COLLAPSED_EVENT));
			}

			updateUI();
		}

		collapseLabel.setIcon(mouseOffIcon);
	}

	/**
	 * Only clicks on the title bar count. After toggling, the new arrow's hover image replaces the
	 * off image set by setExpanded, because the pointer is still over the bar.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if (e.getSource() == titlePanel && allowCollapse) {
			if (collapsed) {
				setExpanded(true);
			}
			else {
				setExpanded(false);
			}
			collapseLabel.setIcon(mouseOnIcon);
		}
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
		if (e.getSource() == titlePanel && allowCollapse) {
			collapseLabel.setIcon(mouseOnIcon);
		}
	}

	public void mouseExited(MouseEvent e)
	{
		if (e.getSource() == titlePanel && allowCollapse) {
			collapseLabel.setIcon(mouseOffIcon);
		}
	}

	/**
	 * Fills with a linear gradient from startColor at the top-left to endColor at the bottom edge
	 * for VERTICAL_PANEL, or at the right edge for any other direction.
	 */
	static class CustomGradientPanel extends JPanel
	{
		public static final int VERTICAL_PANEL = 0;
		public static final int HORIZONTAL_PANEL = 1;

		protected int direction;
		protected Color startColor;
		protected Color endColor;
		protected boolean roundCorners = true;

		public CustomGradientPanel(int direction, Color startColor, Color endColor)
		{
			this.direction = direction;
			this.startColor = startColor;
			this.endColor = endColor;
		}

		public void setColors(Color startColor, Color endColor)
		{
			this.startColor = startColor;
			this.endColor = endColor;

			repaint();
		}

		public void paintComponent(Graphics g)
		{
			int width = getWidth();
			int height = getHeight();

			Graphics2D g2d = (Graphics2D) g;
			if (direction == VERTICAL_PANEL) {
				GradientPaint gp = new GradientPaint(0, 0, startColor, 0, height, endColor);
				g2d.setPaint(gp);
			}
			else {
				GradientPaint gp = new GradientPaint(0, 0, startColor, width, 0, endColor);
				g2d.setPaint(gp);
			}

			if (roundCorners) {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// The rect is 20 px taller than the panel, so its lower rounded corners fall
				// outside and only the top corners look rounded; a 30 px bar fills a 50 px rounded
				// rect.
				g2d.fillRoundRect(0, 0, width, height + 20, 10, 10);
			}
			else {
				g2d.fillRect(0, 0, width, height);
			}
		}
	}

	/**
	 * Draws the title text over the gradient, using the enclosing panel's title, icon and
	 * mouseOnIcon.
	 */
	private class TitlePanel extends CustomGradientPanel
	{
		public TitlePanel(int direction, Color startColor, Color endColor)
		{
			super(direction, startColor, endColor);
		}

		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;

			// Requires a border, which the constructor sets as a 5 px empty border; all drawing
			// below happens inside it.
			Insets insets = getBorder().getBorderInsets(this);
			int width = getWidth() - (insets.left + insets.right);
			int height = getHeight() - (insets.top + insets.bottom);

			g2.translate(insets.left, insets.top);

			Shape origClip = g2.getClip();

			int lefts = 0;
			if (icon != null) {
				lefts += icon.getIconWidth() + 5;
			}

			int rights = mouseOnIcon.getIconWidth() + 5;

			// Clips to the strip between the icon and the arrow so a long title is cut off instead
			// of drawn over them: with a 16 px icon, a 16 px arrow and 200 px of inner width, text
			// may use x 21 to 179.
			g2.setClip(lefts, origClip.getBounds().y, width - (lefts + rights), origClip.getBounds().height);

			g2.setColor(Color.BLACK);
			FontMetrics fm = g2.getFontMetrics(g2.getFont());
			LineMetrics lm = fm.getLineMetrics(title, g);
			double myAscent = lm.getAscent();
			// Centres the ascent vertically: with 20 px of inner height and an ascent of 12,
			// topInset is 4 and the baseline falls at y=16.
			double topInset = (height - myAscent) / 2;
			int y = (int) (topInset + myAscent);

			g2.drawString(title, lefts, y);

			// Restores the clip and translation, because the same Graphics goes on to paint the
			// border and the children.
			g2.setClip(origClip);
			g2.translate(-insets.left, -insets.top);
		}
	}
}
