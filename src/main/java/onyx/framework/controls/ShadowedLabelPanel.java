package onyx.framework.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows a label's text with a drop shadow: the text is drawn once in the shadow color at the
 * given offset, then in the label's own color and font on top.
 */
@SuppressWarnings("serial")
public class ShadowedLabelPanel extends JPanel
{
	private JLabel label;
	private Color shadowColor;
	private int xOffset;
	private int yOffset;

	public ShadowedLabelPanel(JLabel label, Color shadowColor, int xOffset, int yOffset)
	{
		this.label = label;
		this.shadowColor = shadowColor;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		setOpaque(false);
	}

	public JLabel getLabel()
	{
		return label;
	}

	@Override
	public Dimension getPreferredSize()
	{
		// Grows by the offsets' magnitude so the shadow fits. A label of 80x20 with offsets (2,-3)
		// gives 82x23.
		Dimension d = label.getPreferredSize();
		return new Dimension(d.width + Math.abs(xOffset), d.height + Math.abs(yOffset));
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// The label need not be shown anywhere; only its text, font and foreground are read when
		// painting.
		String text = label.getText();
		if (text == null)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(label.getFont());
		int ascent = g2.getFontMetrics().getAscent();
		// A negative offset shifts the text right or down so the shadow, drawn up or left, stays
		// inside. With yOffset -3 the text baseline is at ascent+3 and the shadow baseline at
		// ascent.
		int x = Math.max(0, -xOffset);
		int y = Math.max(0, -yOffset) + ascent;
		g2.setColor(shadowColor);
		g2.drawString(text, x + xOffset, y + yOffset);
		g2.setColor(label.getForeground());
		g2.drawString(text, x, y);
		g2.dispose();
	}
}
