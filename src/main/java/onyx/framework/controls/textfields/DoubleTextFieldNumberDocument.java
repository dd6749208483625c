package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for a double field: only accepts insertions that leave the text a
 * legal double, or a sign or point that can begin one.
 */
@SuppressWarnings("serial")
class DoubleTextFieldNumberDocument extends PlainDocument {

	/**
	 * Inserts the string only if the resulting text parses as a double, or is
	 * "-", "." or "-." on the way to one.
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
			if (!newText.equals("-") && !newText.equals(".") && !newText.equals("-.")) {
				Double.valueOf(newText);
			}
			super.insertString(offs, p1, a);
		} catch (NumberFormatException e) {
			return;
		}
	}
}
