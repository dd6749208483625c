package onyx.framework.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Scroll pane with rulers along its top and left edges that follow the scrolled view. Ticks
 * are in view pixels: a small tick every 10, a long one with its number every 100.
 */
@SuppressWarnings("serial")
public class ImageScrollRuler extends JScrollPane
{
	private static final int RULER_SIZE = 16;

	public ImageScrollRuler()
	{
		super();
		setColumnHeaderView(new Ruler(true));
		setRowHeaderView(new Ruler(false));
	}

	public ImageScrollRuler(Component view)
	{
		this();
		setViewportView(view);
	}

	private class Ruler extends JComponent
	{
		private final boolean horizontal;

		Ruler(boolean horizontal)
		{
			this.horizontal = horizontal;
		}

		@Override
		public Dimension getPreferredSize()
		{
			Component view = getViewport().getView();
			Dimension d = view == null ? new Dimension(0, 0) : view.getPreferredSize();
			return horizontal ? new Dimension(d.width, RULER_SIZE) : new Dimension(RULER_SIZE, d.height);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			java.awt.Rectangle clip = g.getClipBounds();
			g.setColor(new Color(230, 230, 230));
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			g.setColor(Color.DARK_GRAY);
			g.setFont(getFont() != null ? getFont().deriveFont(9f) : g.getFont());
			int start = horizontal ? clip.x : clip.y;
			int end = start + (horizontal ? clip.width : clip.height);
			for (int p = start - start % 10; p <= end; p += 10)
			{
				int len = p % 100 == 0 ? RULER_SIZE - 2 : (p % 50 == 0 ? RULER_SIZE / 2 : 4);
				if (horizontal)
				{
					g.drawLine(p, RULER_SIZE - 1, p, RULER_SIZE - 1 - len);
					if (p % 100 == 0)
						g.drawString(Integer.toString(p), p + 2, 9);
				}
				else
				{
					g.drawLine(RULER_SIZE - 1, p, RULER_SIZE - 1 - len, p);
					if (p % 100 == 0)
						g.drawString(Integer.toString(p), 1, p + 10);
				}
			}
		}
	}
}
