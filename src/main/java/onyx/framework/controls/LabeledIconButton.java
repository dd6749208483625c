package onyx.framework.controls;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Toggle button showing an icon with its label underneath, separated by a gap; when selected
 * it can draw an outline in a chosen color.
 */
@SuppressWarnings("serial")
public class LabeledIconButton extends JToggleButton
{
	private boolean drawOutline;
	private Color outlineColor = Color.RED;

	/**
	 * @param gap space in pixels between icon and text
	 */
	public LabeledIconButton(String text, Icon icon, int gap)
	{
		super(text, icon);
		// The text sits below the icon, centred under it.
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setIconTextGap(gap);
	}

	/** Whether a selected button draws an outline, and its color. */
	public void drawSelectionOutline(boolean draw, Color color)
	{
		drawOutline = draw;
		// The color is used as given and only takes effect on the next paint.
		outlineColor = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Drawn after super so the outline lies on top. The -1 keeps the right and bottom edges
		// inside the button.
		if (drawOutline && isSelected())
		{
			g.setColor(outlineColor);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
}
