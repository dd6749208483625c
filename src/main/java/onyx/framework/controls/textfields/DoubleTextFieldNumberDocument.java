package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for a double field: only accepts insertions that leave the text a
 * legal double.
 */
@SuppressWarnings("serial")
class DoubleTextFieldNumberDocument extends PlainDocument {

	/**
	 * Inserts the string only if the resulting text parses as a double.
	 */
	public void insertString(int offs, String p1, AttributeSet a) throws BadLocationException {
		if (p1 == null) {
			return;
		}
		try {
			String fullText = getText(0, getLength());
			// The check applies to the text as it will be after the insert. For example, "12" plus
			// "." gives "12.", which parses.
			String newText = fullText.substring(0, offs) + p1 + fullText.substring(offs);
			Double.valueOf(newText);
			super.insertString(offs, p1, a);
		} catch (NumberFormatException e) {
			return;
		}
	}
}
