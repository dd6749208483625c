package onyx.framework.controls;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label that shows its text as HTML, so it wraps and may hold markup; it can be made bold and
 * coloured through the markup.
 */
@SuppressWarnings("serial")
public class HTMLLabel extends JLabel
{
	private String plainText;
	private boolean bold;
	private Color color;

	public HTMLLabel(String text)
	{
		super();
		setText(text);
	}

	public HTMLLabel(String text, Icon icon, int horizontalAlignment)
	{
		super(null, icon, horizontalAlignment);
		setText(text);
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
		// Wraps the stored text again with the new setting.
		setText(plainText);
	}

	public void setColor(Color color)
	{
		this.color = color;
		setText(plainText);
	}

	/** The text without the HTML wrapping this label adds. */
	public String getPlainText()
	{
		return plainText;
	}

	@Override
	public void setText(String text)
	{
		// The text is kept as given, including any html wrapper, so changing bold or color can
		// rebuild the markup from it.
		plainText = text;
		if (text == null)
		{
			super.setText(null);
			return;
		}
		String body = text;
		// Strips an existing html wrapper in any case so it is not wrapped twice: "<HTML>Hi</html>
		// " becomes "Hi".
		if (body.regionMatches(true, 0, "<html>", 0, 6))
			body = body.substring(6).replaceFirst("(?i)</html>\\s*$", "");
		if (bold)
			body = "<b>" + body + "</b>";
		if (color != null)
			body = String.format("<font color=\"#%06x\">", color.getRGB() & 0xFFFFFF) + body + "</font>";
		super.setText("<html>" + body + "</html>");
	}
}
