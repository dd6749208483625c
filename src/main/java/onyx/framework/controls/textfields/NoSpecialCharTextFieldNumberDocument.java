package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that refuses any insertion containing punctuation characters.
 */
@SuppressWarnings("serial")
class NoSpecialCharTextFieldNumberDocument extends PlainDocument {

	/**
	 * Inserts the string only if it has no punctuation characters.
	 */
	public void insertString(int offs, String p1, AttributeSet a) throws BadLocationException {
		// Only ASCII punctuation is matched. One such character rejects the whole string, and a
		// null string is ignored.
		if ((p1 != null) && (!p1.matches(".*\\p{Punct}+.*"))) {
			super.insertString(offs, p1, a);
		}
	}
}
