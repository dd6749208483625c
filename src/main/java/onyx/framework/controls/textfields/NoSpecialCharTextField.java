package onyx.framework.controls.textfields;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Constructs a NoSpecialCharTextField that does not allow for punctuation
 * characters.
 */
public class NoSpecialCharTextField extends JTextField {

	/**
	 * The text field with no punctuation characters.
	 */
	public NoSpecialCharTextField() {
		super();
	}

	/**
	 * The text field with no punctuation characters.
	 * 
	 * @param text - the text
	 */
	public NoSpecialCharTextField(String text) {
		super(text);
	}

	/**
	 * The text field with no punctuation characters.
	 * 
	 * @param columns
	 */
	public NoSpecialCharTextField(int columns) {
		super(columns);
	}

	/**
	 * The text field with no punctuation characters.
	 * 
	 * @param text    - default text
	 * @param columns - the number of columns
	 */
	public NoSpecialCharTextField(String text, int columns) {
		super(text, columns);
	}

	/**
	 * The text field with no punctuation characters.
	 * 
	 * @param doc     - document, underlying text
	 * @param text    - default text
	 * @param columns - the number of columns
	 */
	public NoSpecialCharTextField(Document doc, String text, int columns) {
		// A document passed in by the caller is used as is, so punctuation is not filtered.
		super(doc, text, columns);
	}

	/**
	 * The document, a plain text document, filtered for punctuation characters
	 * 
	 * @return the document
	 */
	protected Document createDefaultModel() {
		return new NoSpecialCharTextFieldNumberDocument();
	}

	/**
	 * Set the text to the given integer value.
	 * 
	 * @param i
	 */
	public void setValue(int i) {
		// A negative value produces a '-', which is punctuation. For example, setValue(-5) inserts
		// nothing and leaves the field empty.
		setText(Integer.toString(i));
	}
}
