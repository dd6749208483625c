package onyx.framework.controls;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Strip placed under a toolbar that paints the toolbar's shadow: dark at the top, fading out
 * towards the bottom.
 */
@SuppressWarnings("serial")
public class ToolbarShadowPanel extends JPanel
{
	public ToolbarShadowPanel()
	{
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		// Black at alpha 96 of 255 at the top, fading to fully transparent at the bottom edge.
		g2.setPaint(new GradientPaint(0, 0, new Color(0, 0, 0, 96), 0, getHeight(), new Color(0, 0, 0, 0)));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
