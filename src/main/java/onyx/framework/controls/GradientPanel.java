package onyx.framework.controls;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Panel whose background is a gradient from one color to another.
 */
@SuppressWarnings("serial")
public class GradientPanel extends JPanel
{
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int direction;
	private Color startColor;
	private Color endColor;

	public GradientPanel(int direction, Color startColor, Color endColor)
	{
		this(direction, startColor, endColor, true);
	}

	/**
	 * @param direction HORIZONTAL (left to right) or VERTICAL (top to bottom)
	 * @param opaque whether the panel claims to be opaque (false for translucent colors)
	 */
	public GradientPanel(int direction, Color startColor, Color endColor, boolean opaque)
	{
		this.direction = direction;
		this.startColor = startColor;
		this.endColor = endColor;
		setOpaque(opaque);
	}

	public void setColors(Color startColor, Color endColor)
	{
		this.startColor = startColor;
		this.endColor = endColor;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// Paints on a copy of the graphics so the gradient paint does not carry over to the
		// painting of borders and children; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		// Any direction other than VERTICAL gives the horizontal gradient. The gradient spans the
		// whole panel: on a panel 200 px tall, startColor is at y=0 and endColor at y=200.
		GradientPaint paint = direction == VERTICAL
				? new GradientPaint(0, 0, startColor, 0, getHeight(), endColor)
				: new GradientPaint(0, 0, startColor, getWidth(), 0, endColor);
		g2.setPaint(paint);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
