/*
 * Frames content in a rectangle whose top line runs through the middle of a title component, such
 * as a label or checkbox. The border's top inset follows the title's preferred height. The private
 * layout puts the title in that top strip, 8 pixels in from the left, and places the content pane
 * inside the insets plus an adjustable spacing. Enabling or disabling the pane passes the state to
 * the title and to every component nested in the content pane.
 */
package onyx.framework.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * Panel framed by a line border whose title is a component (a label, a checkbox...) sitting on
 * the top line. Content goes into {@link #getContentPane()}, which uses a StackedBorderLayout.
 */
public class CompTitledPane extends JPanel
{
	private static final int TITLE_OFFSET = 8;

	private JComponent titleComponent;
	private JPanel contentPane;
	private Color borderColor;
	/**
	 * Extra gap between the frame and the content, added to the border insets by the layout.
	 */
	private Insets spacing = new Insets(2, 2, 2, 2);

	public CompTitledPane()
	{
		this(new JLabel(), null);
	}

	public CompTitledPane(Color borderColor)
	{
		this(new JLabel(), borderColor);
	}

	public CompTitledPane(JComponent titleComponent)
	{
		this(titleComponent, null);
	}

	public CompTitledPane(JComponent titleComponent, Color borderColor)
	{
		this.borderColor = borderColor;
		setOpaque(false);
		setLayout(new TitledLayout());
		setBorder(new TitleLineBorder());
		contentPane = new TransPanel(new StackedBorderLayout());
		this.titleComponent = titleComponent;
		add(titleComponent);
		add(contentPane);
	}

	public JComponent getTitleComponent()
	{
		return titleComponent;
	}

	public void setTitleComponent(JComponent component)
	{
		// The old title is removed first; otherwise it would stay a child that the layout, which
		// reads only this field, no longer places.
		if (titleComponent != null)
			remove(titleComponent);
		titleComponent = component;
		add(component);
		revalidate();
		repaint();
	}

	public JPanel getContentPane()
	{
		return contentPane;
	}

	/** Space between the border line and the content. */
	public void setBorderSpacing(int top, int left, int bottom, int right)
	{
		spacing = new Insets(top, left, bottom, right);
		revalidate();
	}

	public void setBorderColor(Color color)
	{
		borderColor = color;
		repaint();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (titleComponent != null)
			titleComponent.setEnabled(enabled);
		setEnabled(contentPane, enabled);
	}

	/**
	 * Recurses into nested containers, so components deep inside the content pane follow the state
	 * too.
	 */
	private static void setEnabled(Container container, boolean enabled)
	{
		container.setEnabled(enabled);
		for (Component c : container.getComponents())
		{
			if (c instanceof Container)
				setEnabled((Container) c, enabled);
			else
				c.setEnabled(enabled);
		}
	}

	private int titleHeight()
	{
		return titleComponent == null ? 0 : titleComponent.getPreferredSize().height;
	}

	/** Draws the frame line, its top running through the middle of the title component. */
	private class TitleLineBorder extends AbstractBorder
	{
		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
		{
			// The top line sits half the title's height down, e.g. a 16-pixel title puts it at
			// y+8.
			int top = y + titleHeight() / 2;
			Color color = borderColor;
			if (color == null)
				color = UIManager.getColor("Separator.foreground");
			if (color == null)
				color = Color.GRAY;
			g.setColor(color);
			g.drawRect(x, top, width - 1, height - top - 1);
		}

		@Override
		public Insets getBorderInsets(Component c)
		{
			// The top inset is the title height plus one (at least 2), so the content starts below
			// the title; the other sides leave room for the one-pixel line.
			return new Insets(Math.max(titleHeight(), 1) + 1, 1, 1, 1);
		}
	}

	/** Places the title on the top line and the content pane inside the frame. */
	private class TitledLayout implements LayoutManager
	{
		public void addLayoutComponent(String name, Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			Insets in = parent.getInsets();
			Dimension content = contentPane.getPreferredSize();
			int w = content.width + spacing.left + spacing.right;
			if (titleComponent != null)
				w = Math.max(w, titleComponent.getPreferredSize().width + 2 * TITLE_OFFSET);
			return new Dimension(w + in.left + in.right,
					content.height + spacing.top + spacing.bottom + in.top + in.bottom);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent)
		{
			Insets in = parent.getInsets();
			int width = parent.getWidth();
			int height = parent.getHeight();
			if (titleComponent != null)
			{
				Dimension d = titleComponent.getPreferredSize();
				// The title keeps its preferred height, and its width is cut to fit between the
				// offsets, e.g. a 120-wide title in a 100-wide pane gets 84.
				titleComponent.setBounds(TITLE_OFFSET, 0, Math.min(d.width, Math.max(0, width - 2 * TITLE_OFFSET)), d.height);
			}
			// The content fills what the insets and spacing leave, and never gets a negative size.
			contentPane.setBounds(in.left + spacing.left, in.top + spacing.top,
					Math.max(0, width - in.left - in.right - spacing.left - spacing.right),
					Math.max(0, height - in.top - in.bottom - spacing.top - spacing.bottom));
		}
	}
}
