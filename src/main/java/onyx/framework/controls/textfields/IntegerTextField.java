package onyx.framework.controls.textfields;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A integer text field that accepts only legal (decimal) ints
 */
public class IntegerTextField extends JTextField {
	/**
	 * Default
	 */
	public IntegerTextField() {
		super();
	}

	/**
	 * @param text - the text field
	 */
	public IntegerTextField(String text) {
		super(text);
	}

	/**
	 * @param columns - the character width average
	 */
	public IntegerTextField(int columns) {
		super(columns);
	}

	/**
	 * @param text    - default text
	 * @param columns - the number of columns
	 */
	public IntegerTextField(String text, int columns) {
		super(text, columns);
	}

	/**
	 * @param doc     - document, underlying text
	 * @param text    - default text
	 * @param columns - the number of columns
	 */
	public IntegerTextField(Document doc, String text, int columns) {
		// A document passed in by the caller is used as is, so it gets no integer filtering.
		super(doc, text, columns);
	}

	/**
	 * The document, a plain text document, filtered for integer characters
	 * 
	 * @return the document
	 */
	protected Document createDefaultModel() {
		return new IntegerTextFieldNumberDocument();
	}

	/**
	 * The int value of the text, if no text, zero
	 * 
	 * @return i
	 */
	public int getValue() {
		int i = 0;
		String s = getText();
		// Deletions are not checked by the document. Deleting "5" from "-5" leaves "-", which does
		// not parse and so returns 0.
		if (s == null || s.length() <= 0) {
			return i;
		}
		try {
			i = Integer.valueOf(getText());
		} catch (NumberFormatException e) {
			// not a valid int, keep zero
		}
		return i;
	}

	/**
	 * Set the appropriate integer value
	 * 
	 * @param i - integer value
	 */
	public void setValue(int i) {
		setText(Integer.toString(i));
	}
}
