package onyx.framework.controls;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * Text area showing its text in bold inside a thin box.
 */
@SuppressWarnings("serial")
public class BoxedBoldJTextArea extends JTextArea
{
	public BoxedBoldJTextArea(String text)
	{
		super(text);
		setFont(getFont().deriveFont(Font.BOLD));
		// A gray line on the outside, with 5 pixels of empty space between it and the text.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	}
}
