package onyx.framework.controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panel painted as a rounded rectangle in its background color, with an optional outline; the
 * corners outside the rounding stay transparent.
 */
@SuppressWarnings("serial")
public class RoundedPanel extends JPanel
{
	private int arc;
	private boolean antialias;
	private boolean drawBorder;
	private Color borderColor = Color.GRAY;

	public RoundedPanel(int arc)
	{
		this(arc, false);
	}

	/**
	 * @param arc diameter of the rounded corners
	 * @param antialias whether the edges are smoothed
	 */
	public RoundedPanel(int arc, boolean antialias)
	{
		this.arc = arc;
		this.antialias = antialias;
		// Not opaque, so Swing paints the parent behind the corners outside the rounding.
		setOpaque(false);
	}

	public void drawBorder(boolean draw)
	{
		drawBorder = draw;
		repaint();
	}

	public void setBorderColor(Color color)
	{
		borderColor = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		if (antialias)
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getBackground());
		// The -1 keeps the outline's right and bottom edges inside the panel. An arc of 10 gives
		// corners with a 5 px radius.
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
		if (drawBorder)
		{
			g2.setColor(borderColor);
			g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
		}
		g2.dispose();
		// Called last; because the panel is not opaque, super paints no background over the
		// rounded fill.
		super.paintComponent(g);
	}
}
