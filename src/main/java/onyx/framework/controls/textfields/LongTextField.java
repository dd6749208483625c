package onyx.framework.controls.textfields;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A integer text field that accepts only legal (decimal) longs
 */
public class LongTextField extends JTextField {
	/**
	 * Default
	 */
	public LongTextField() {
		super();
	}

	/**
	 * @param text - the text field
	 */
	public LongTextField(String text) {
		super(text);
	}

	/**
	 * @param columns - the character width average
	 */
	public LongTextField(int columns) {
		super(columns);
	}

	/**
	 * @param text    - default text
	 * @param columns - the number of columns
	 */
	public LongTextField(String text, int columns) {
		super(text, columns);
	}

	/**
	 * @param doc     - document, underlying text
	 * @param text    - default text
	 * @param columns - the number of columns
	 */
	public LongTextField(Document doc, String text, int columns) {
		// A document passed in by the caller is used as is, so it gets no long filtering.
		super(doc, text, columns);
	}

	/**
	 * The document, a plain text document, filtered for integer characters
	 * 
	 * @return the document
	 */
	protected Document createDefaultModel() {
		return new LongTextFieldNumberDocument();
	}

	/**
	 * The long value of the text, if no text, zero
	 * 
	 * @return i
	 */
	public long getValue() {
		long i = 0L;
		String s = getText();
		// Empty text yields 0. Unparseable text left after a deletion, such as "-", also yields 0.
		if (s == null || s.length() <= 0) {
			return i;
		}
		try {
			i = Long.valueOf(getText());
		} catch (NumberFormatException e) {
			// not a valid long, keep zero
		}
		return i;
	}

	/**
	 * Long.toString output, including a leading "-", parses back and passes the document's check.
	 */
	public void setValue(long i) {
		setText(Long.toString(i));
	}
}
