package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that lets its owning field decide whether a string may be inserted.
 */
@SuppressWarnings("serial")
class CharLimitTextFieldLimitedDocument extends PlainDocument {
	CharLimitTextField owner;

	/**
	 * Initialize with the field.
	 * 
	 * @param owner - the field
	 */
	CharLimitTextFieldLimitedDocument(CharLimitTextField owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Inserts a string into the document. It will refuse to insert the string if
	 * the owning field does not accept it.
	 * 
	 * @param offs - the insert offset
	 * @param p1   - the string to insert
	 * @param a    - the attributes
	 */
	public void insertString(int offs, String p1, AttributeSet a) throws BadLocationException {
		// Null is dropped here, so validateInput never receives null content.
		if (p1 == null) {
			return;
		}
		// A refused string is dropped silently and the document is left unchanged.
		if (this.owner.validateInput(this, offs, p1, a)) {
			super.insertString(offs, p1, a);
		}
	}
}
