package onyx.framework.controls.textfields;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;

/**
 * Constrains the length of a field string: this text field has only a limiter
 * to prevent the addition of characters once a string has a maximum length. A
 * limit of zero or less means no limit. One can change the underlying character
 * limit at will.
 */
public class CharLimitTextField extends JTextField {

	private int limit = 0;

	/**
	 * Constructs a CharLimitTextField that is limited to the length of text
	 * determined by the limit
	 * 
	 * @param limit - the limit
	 */
	public CharLimitTextField(int limit) {
		super();
		// Replacing the document discards any text that super inserted. While the limit is still
		// 0, the new document accepts anything.
		setDocument(new CharLimitTextFieldLimitedDocument(this));
		this.limit = limit;
	}

	/**
	 * Constructs a CharLimitTextField that is limited to the length of text
	 * determined by the limit, set the text to text parameter
	 * 
	 * @param text  - the text
	 * @param limit - the limit
	 */
	public CharLimitTextField(String text, int limit) {
		super(text);
		setDocument(new CharLimitTextFieldLimitedDocument(this));
		this.limit = limit;
		// The text is set again after the limit is known, so it is checked against the limit. For
		// example, with limit 5, "abcdef" is refused whole and the field stays empty.
		setText(text);
	}

	/**
	 * Constructs a CharLimitTextField that is limited to the length of text
	 * determined by the limit, and sets the column width to columns.
	 * 
	 * @param columns - character width
	 * @param limit   - the limit
	 */
	public CharLimitTextField(int columns, int limit) {
		super(columns);
		setDocument(new CharLimitTextFieldLimitedDocument(this));
		this.limit = limit;
	}

	/**
	 * Constructs a CharLimitTextField that is limited to the length of text
	 * determined by the limit, sets the text to text parameter and the column
	 * width to columns.
	 * 
	 * @param text    - the text
	 * @param columns - character width
	 * @param limit   - the limit
	 */
	public CharLimitTextField(String text, int columns, int limit) {
		super(text, columns);
		setDocument(new CharLimitTextFieldLimitedDocument(this));
		this.limit = limit;
		setText(text);
	}

	/**
	 * Obtain the current limit.
	 * 
	 * @return - the limit
	 */
	public int getLimit() {
		return this.limit;
	}

	/**
	 * Set the limit, maximum length of the string
	 * 
	 * @param l - the limit
	 */
	public void setLimit(int l) {
		// Existing text is not trimmed; the new limit only affects later insertions.
		this.limit = l;
	}

	public String toString() {
		return super.toString();
	}

	/**
	 * Validate the current string input to determine if it is okay.
	 * 
	 */
	protected boolean validateInput(javax.swing.text.Document doc, int offset, String content, AttributeSet attr) {
		if (this.limit > 0) {
			// The offset is not used, and an oversize insert is refused rather than truncated. For
			// example, with limit 5 and length 3, inserting "abc" gives 6, so nothing is added.
			if ((doc.getLength() + content.length()) <= this.limit) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}
}
