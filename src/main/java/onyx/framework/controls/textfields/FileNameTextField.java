package onyx.framework.controls.textfields;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;

import onyx.framework.controls.RoundedLabelToolTip;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * A file name field, a derivation of CharLimitTextField, ands restricts the
 * characters to valid file name characters
 */
@LanguageResourceKey("framework/controls/textfields")
public class FileNameTextField extends CharLimitTextField {
	/**
	 * These characters are refused in input and are also listed in the tooltip message, so a
	 * change here changes both.
	 */
	private static final char[] INVALID_CHARS = new char[] { '\\', '/', ':', '*', '?', '"', '<', '>', '|', '[', ']',
			'`' };

	/**
	 * Constructs a FileNameTextField without a length limit.
	 */
	public FileNameTextField() {
		super(0);
	}

	/**
	 * Constructs a FileNameTextField that is limited by the given limit.
	 * 
	 * @param limit - the limit
	 */
	public FileNameTextField(int limit) {
		super(limit);
	}

	/**
	 * Constructs a FileNameTextField that is limited by the given limit, set the
	 * text to text parameter
	 * 
	 * @param text  - the text
	 * @param limit - the limit
	 */
	public FileNameTextField(String text, int limit) {
		super(text, limit);
	}

	/**
	 * Constructs a FileNameTextField that is limited by the given limit, and sets
	 * the column width to columns.
	 * 
	 * @param columns - character width
	 * @param limit   - the limit
	 */
	public FileNameTextField(int columns, int limit) {
		super(columns, limit);
	}

	/**
	 * Constructs a FileNameTextField that is limited by the given limit, sets the
	 * text to text parameter and the column width to columns.
	 * 
	 * @param text    - the text
	 * @param columns - character width
	 * @param limit   - the limit
	 */
	public FileNameTextField(String text, int columns, int limit) {
		super(text, columns, limit);
	}

	/**
	 * Create a tooltip when the user enters an illegal character.
	 * 
	 */
	public JToolTip createToolTip() {
		String toolTipText = ResourceProvider.Factory.getInstance().getString(this.getClass(), "file_name_error");
		// The message is followed by each invalid character, each preceded by a space.
		toolTipText += " ";
		for (char c : INVALID_CHARS) {
			toolTipText += " " + c;
		}

		JLabel label = new JLabel(toolTipText, null, SwingConstants.LEFT);
		RoundedLabelToolTip toolTip = new RoundedLabelToolTip(label);
		toolTip.setComponent(this);
		return toolTip;
	}

	/**
	 * Removes the invalid characters from the text already in the field (for example text set
	 * before the filter applied or pasted around it).
	 */
	public void filterInvalidCharacters() {
		String text = getText();
		StringBuilder filtered = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			boolean invalid = false;
			for (char bad : INVALID_CHARS) {
				if (c == bad) {
					invalid = true;
					break;
				}
			}
			if (!invalid) {
				filtered.append(c);
			}
		}
		if (filtered.length() != text.length()) {
			int caret = Math.min(getCaretPosition(), filtered.length());
			setText(filtered.toString());
			setCaretPosition(caret);
		}
	}

	/**
	 * Check for invalid chars, make a bounce sound and bring up the interactive
	 * tooltip.
	 * 
	 */
	protected boolean validateInput(javax.swing.text.Document doc, int offset, String content, AttributeSet attr) {
		// The length limit is checked first. An over-long insert is refused silently, with no beep
		// or tooltip, even if it holds invalid characters.
		if (super.validateInput(doc, offset, content, attr)) {
			for (char c : INVALID_CHARS) {
				if (content.indexOf(c) != -1) {
					// Any non-null tip text registers the field for tooltips so that Ctrl+F1 has
					// something to show. The tooltip itself comes from createToolTip.
					setToolTipText("Blah");
					Toolkit.getDefaultToolkit().beep();
					// Ctrl+F1 makes Swing show the tooltip
					dispatchEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, 0L, KeyEvent.CTRL_DOWN_MASK,
							KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
					// The text is cleared right away so the tooltip does not show on an ordinary
					// hover later.
					setToolTipText(null);
					// One invalid character rejects the whole inserted string.
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
