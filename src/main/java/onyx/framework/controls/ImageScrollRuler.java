package onyx.framework.controls;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import onyx.framework.ui.OnyxApp;

/**
 * Scroll pane with rulers along its top and left edges that follow the scrolled view. The rulers
 * are shown when the "rulervisible" setting is true, and count inches, or centimetres when
 * "metric" is true; the view is taken to show 72 pixels per inch at zoom 1.
 */
@SuppressWarnings("serial")
public class ImageScrollRuler extends JScrollPane
{
	private static final int RULER_SIZE = 16;
	private static final double PIXELS_PER_INCH = 72.0;

	private final Ruler columnRuler = new Ruler(true);
	private final Ruler rowRuler = new Ruler(false);
	private double zoom = 1.0;
	private boolean metric;
	private boolean dashRect;

	public ImageScrollRuler()
	{
		super();
		loadSettings();
	}

	/** Reads the ruler settings again (visibility and units). */
	public void loadSettings()
	{
		// Only "true" in any case turns a setting on; any other value means off.
		boolean visible = Boolean.parseBoolean(OnyxApp.getProperty("rulervisible", "false"));
		metric = Boolean.parseBoolean(OnyxApp.getProperty("metric", "false"));
		// Hiding removes the header views; the same Ruler instances are put back when shown again.
		setColumnHeaderView(visible ? columnRuler : null);
		setRowHeaderView(visible ? rowRuler : null);
		revalidate();
		repaint();
	}

	/** The view's scale: 1 shows 72 pixels per inch. */
	public void setZoom(double zoom)
	{
		this.zoom = zoom;
		columnRuler.revalidate();
		rowRuler.revalidate();
		columnRuler.repaint();
		rowRuler.repaint();
	}

	/** Whether the rulers mark the extent of the visible area with a dashed line. */
	public void drawDashRect(boolean draw)
	{
		dashRect = draw;
		columnRuler.repaint();
		rowRuler.repaint();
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
			// The ruler is as long as the view's preferred size, so it scrolls with the view; it
			// is RULER_SIZE thick.
			Component view = getViewport().getView();
			Dimension d = view == null ? new Dimension(0, 0) : view.getPreferredSize();
			return horizontal ? new Dimension(d.width, RULER_SIZE) : new Dimension(RULER_SIZE, d.height);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			Rectangle clip = g.getClipBounds();
			g.setColor(new Color(230, 230, 230));
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			g.setColor(Color.DARK_GRAY);
			g.setFont(getFont() != null ? getFont().deriveFont(9f) : g.getFont());

			// one unit (inch or centimetre) in view pixels, ticked in tenths
			double unit = PIXELS_PER_INCH * zoom / (metric ? 2.54 : 1.0);
			// Only the background is painted when zoom is zero or negative.
			if (unit <= 0)
				return;
			int start = horizontal ? clip.x : clip.y;
			int end = start + (horizontal ? clip.width : clip.height);
			// The step is in tenths of a unit. Every tenth is ticked when a tenth is at least 4
			// px, every half unit when a half is at least 4 px, otherwise whole units only. For
			// example, 72 px gives 1, metric at zoom 1 gives 5, and inches at zoom 0.1 give 10.
			int step = unit / 10 >= 4 ? 1 : (unit / 2 >= 4 ? 5 : 10);
			// t counts tenths, starting at a multiple of step at or before the clip. A clip
			// starting at 100 px with unit 72 and step 5 gives 13.9, so 13, so t starts at 10.
			for (int t = (int) Math.floor(start / unit * 10) / step * step; t / 10.0 * unit <= end; t += step)
			{
				int p = (int) Math.round(t / 10.0 * unit);
				// Whole units get nearly full-height ticks, halves get half height, other tenths
				// get 4 px.
				int len = t % 10 == 0 ? RULER_SIZE - 2 : (t % 5 == 0 ? RULER_SIZE / 2 : 4);
				if (horizontal)
				{
					g.drawLine(p, RULER_SIZE - 1, p, RULER_SIZE - 1 - len);
					if (t % 10 == 0)
						g.drawString(Integer.toString(t / 10), p + 2, 9);
				}
				else
				{
					g.drawLine(RULER_SIZE - 1, p, RULER_SIZE - 1 - len, p);
					if (t % 10 == 0)
						g.drawString(Integer.toString(t / 10), 1, p + 10);
				}
			}

			if (dashRect)
			{
				// The dashed box marks where the visible area lies along this ruler.
				Rectangle r = getViewport().getViewRect();
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 2f, 2f }, 0f));
				if (horizontal)
					g2.drawRect(r.x, 0, r.width - 1, RULER_SIZE - 1);
				else
					g2.drawRect(0, r.y, RULER_SIZE - 1, r.height - 1);
				g2.dispose();
			}
		}
	}
}
