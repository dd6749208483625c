/*
 * Frames a content area with a TitledBorder and places a button, such as a check box, at its
 * top-left edge, using SpringLayout. Content goes into an inner BorderLayout panel, and setLayout
 * calls are redirected to that panel. Painting clips the button's area out of the border so the
 * line does not cross it. setEnabled works through the inner panel's components and leaves the
 * button alone.
 */
package onyx.framework.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Area;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

public class TitledButtonPanel extends JPanel
{
	/**
	 * padding is the gap between the border and the inner panel, and thickness is added to it as
	 * an inset; top is half the button's preferred height, recomputed on each constraint update or
	 * size query.
	 */
	private int padding = 2;
	private int thickness = 3;
	private int top = 17;
	private boolean enabled = true; // default is true

	private AbstractButton button;
	private JPanel innerPanel;
	SpringLayout layout;
	private TitledBorder titledBorder;

	public TitledButtonPanel(AbstractButton button)
	{
		this.button = button;
		this.titledBorder = new TitledBorder(button.getText());
		this.button.setSelected(true);

		innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());
		layout = new SpringLayout();
		// super.setLayout is needed because this class's setLayout redirects to innerPanel once it
		// exists.
		super.setLayout(layout);
		super.add(button);
		super.add(innerPanel);

		setConstraints();
	}

	public void setConstraints(int padding, int thickness)
	{
		this.padding = padding;
		this.thickness = thickness;

		top = (int) button.getPreferredSize().getHeight() / 2;

		// The inner panel sits topPadding below the button's bottom: with padding 2 and a 22 px
		// button, top is 11 and topPadding is 0. The button is at the top, thickness+4 px from the
		// left, and the inner panel is inset padding+thickness on its other three sides.
		int topPadding = this.padding - top < 0 ? 0 : this.padding - top;

		layout.putConstraint(SpringLayout.NORTH, button, 0,
							 SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.WEST, button, thickness + 4, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.EAST, innerPanel, (this.padding + this.thickness) * -1,
							 SpringLayout.EAST, this);
		layout.putConstraint(SpringLayout.WEST, innerPanel, this.padding + this.thickness,
							 SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.SOUTH, innerPanel, (this.padding + this.thickness) * -1,
							 SpringLayout.SOUTH, this);
		layout.putConstraint(SpringLayout.NORTH, innerPanel, topPadding,
							 SpringLayout.SOUTH, button);

		updateUI();
	}

	private int getTopMargin()
	{
		top = (int) button.getPreferredSize().getHeight() / 2;

		// Sum of max(padding, top) and max(thickness, top): with padding 2, thickness 3 and a 22
		// px button, this is 11 + 11 = 22.
		int topPadding = this.padding < top ? top : this.padding;
		int bottomPadding = this.thickness < top ? top : this.thickness;

		return topPadding + bottomPadding;
	}

	public Dimension getPreferredSize()
	{
		// With the defaults, a 100x50 inner panel and an 80x22 button: height is 50+2+3+22+2 = 79,
		// and width is max(110, 85) = 110.
		Dimension d = innerPanel.getPreferredSize();

		d.height = d.height + padding + thickness + getTopMargin();
		d.width = d.width + 2 * (padding + thickness);

		Dimension bd = button.getPreferredSize();

		bd.width = bd.width + padding + thickness;

		return new Dimension(Math.max(d.width, bd.width), d.height + 2);
	}

	private void setConstraints()
	{
		setConstraints(padding, thickness);
	}

	public void setPadding(int padding)
	{
		setConstraints(padding, thickness);
	}

	public void setThickness(int thickness)
	{
		setConstraints(padding, thickness);
	}

	public void setView(Component view)
	{
		innerPanel.add(view, BorderLayout.CENTER);
	}

	public void addAction(ActionListener listener)
	{
		button.addActionListener(listener);
	}

	public void setText(String text)
	{
		button.setText(text);
	}

	public void setLayout(LayoutManager mgr)
	{
		// JPanel's constructor calls setLayout before innerPanel is assigned, so that call must
		// reach this panel; later calls set the content panel's layout.
		if (innerPanel == null) {
			super.setLayout(mgr);
		}
		else {
			innerPanel.setLayout(mgr);
		}
	}

	/**
	 * Only JPanel children are walked, which leaves out the button; super.setEnabled is never
	 * called, so getEnabled reports the stored field.
	 */
	public void setEnabled(boolean f)
	{
		enabled = f;

		for (int i = 0; i < getComponentCount(); ++i) {
			if (getComponent(i) instanceof JPanel) {
				enableChildren(getComponent(i), f);
			}
		}
	}

	public void setEnabledAll(boolean f)
	{
		setEnabled(f);
		button.setEnabled(f);
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	/**
	 * Recurses into JComponent children that have children of their own, sets the flag directly on
	 * childless ones, skips non-JComponent children, and then applies the flag to the container
	 * itself.
	 */
	private void enableChildren(Component comp, boolean f)
	{
		JComponent c = (JComponent) comp;

		int childCount = c.getComponentCount();

		if (childCount > 0) {
			for (int i = 0; i < childCount; ++i) {
				if (c.getComponent(i) instanceof JComponent) {
					if (((JComponent) c.getComponent(i)).getComponentCount() > 0) {
						enableChildren(c.getComponent(i), f);
					}
					else {
						c.getComponent(i).setEnabled(f);
					}
				}
			}
		}

		c.setEnabled(f);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;

		// For a 200x100 panel with thickness 3 and top 11, the rect is (3, 11, 195, 87); only its
		// overlap with the button's bounds is clipped out.
		int innerWidth = getWidth() - (thickness) * 2;
		++innerWidth;

		int innerHeight = getHeight() - thickness - top;
		++innerHeight;

		Rectangle r = new Rectangle(thickness, top, innerWidth, innerHeight);

		Color c = g2d.getColor();

		if (button != null) {
			Rectangle origClip = g2d.getClipBounds();

			Rectangle intersectRect = (Rectangle) r.createIntersection(button.getBounds());

			// clip out the button so the border line isn't drawn through it
			Area newClip = new Area(origClip);
			Area newArea = new Area(intersectRect);

			newClip.subtract(newArea);
			g2d.setClip(newClip);

			titledBorder.paintBorder(this, g2d, 0, 0, getWidth(), getHeight());
			g2d.setClip(origClip);
		}
		else {
			titledBorder.paintBorder(this, g2d, 0, 0, getWidth(), getHeight());
		}

		// Puts back the colour saved before the border was painted.
		g2d.setColor(c);
	}
}
