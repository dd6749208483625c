package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for a integer field.
 */
@SuppressWarnings("serial")
class IntegerTextFieldNumberDocument extends PlainDocument {

	/**
	 * Insert an integer string if it occurs in the document stream as a legal int.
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
			// The check applies to the resulting full text. "2147483647" is accepted, but one more
			// digit overflows int and is refused.
			String newText = fullText.substring(0, offs) + p1 + fullText.substring(offs);
			if (!newText.equals("-")) {
				Integer.valueOf(newText);
			}
			super.insertString(offs, p1, a);
		} catch (NumberFormatException e) {
			return;
		}
	}
}
