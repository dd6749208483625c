package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for a long field
 */
@SuppressWarnings("serial")
class LongTextFieldNumberDocument extends PlainDocument {

	/**
	 * Insert a long if it is a valid long type of string.
	 * 
	 * @param offs
	 * @param p1
	 * @param a
	 * @throws BadLocationException
	 */
	public void insertString(int offs, String p1, AttributeSet a) throws BadLocationException {
		if (p1 == null) {
			return;
		}
		try {
			String fullText = getText(0, getLength());
			// The check applies to the resulting full text. "9223372036854775807" is accepted, but
			// a 20th digit overflows long and is refused.
			String newText = fullText.substring(0, offs) + p1 + fullText.substring(offs);
			if (!"-".equals(newText)) {
				Long.valueOf(newText);
			}
			super.insertString(offs, p1, a);
		} catch (NumberFormatException e) {
			return;
		}
	}
}
