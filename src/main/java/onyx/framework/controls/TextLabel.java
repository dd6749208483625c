/*
 * Makes a JTextArea act as a read-only, word-wrapping, transparent label in the default JLabel
 * font; every constructor ends in init, and setText passes text through
 * StringUtils.parseLineBreaks before storing it.
 */
package onyx.framework.controls;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import onyx.framework.utils.StringUtils;

public class TextLabel extends JTextArea
{
	public TextLabel()
	{
		this("");
	}

	public TextLabel(String text)
	{
		super(text);
		init();
	}

	public TextLabel(int rows, int columns)
	{
		this("", rows, columns);
	}

	public TextLabel(String text, int rows, int columns)
	{
		super(text, rows, columns);
		init();
	}

	private void init()
	{
		// Calls the superclass directly because the override below ignores every call.
		super.setEditable(false);
		setFont((new JLabel()).getFont());
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
	}

	/**
	 * Left empty so the area can never be made editable again after init.
	 */
	public void setEditable(boolean b)
	{
	}

	public void setText(String text)
	{
		super.setText(StringUtils.parseLineBreaks(text));
	}
}
