package onyx.framework.controls.textfields;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A double text field that accepts only legal (decimal) doubles
 */
public class DoubleTextField extends JTextField {
	
	/**
	 * Default constructor
	 */
	public DoubleTextField() {
		super();
	}

	/**
	 * @param text - the text
	 */
	public DoubleTextField(String text) {
		super(text);
	}

	/**
	 * @param columns - number of columns
	 */
	public DoubleTextField(int columns) {
		super(columns);
	}

	/**
	 * @param text  - the text
	 * @param columns - number of columns
	 */
	public DoubleTextField(String text, int columns) {
		super(text, columns);
	}

	/**
	 * @param doc   - the document
	 * @param text  - the text
	 * @param columns - number of columns
	 */
	public DoubleTextField(Document doc, String text, int columns) {
		// A document passed in by the caller is used as is, so it gets no double filtering.
		super(doc, text, columns);
	}

	/**
	 * Create a default model: DoubleTextFieldNumberDocument
	 * 
	 * @return the document
	 */
	protected Document createDefaultModel() {
		return new DoubleTextFieldNumberDocument();
	}

	/**
	 * Obtain the value as a double, empty default is 0.0
	 * 
	 * @return - the input
	 */
	public double getValue() {
		double value = 0.0;
		String scriptValue = getText();
		// Empty text yields 0.0. Unparseable text left after a deletion, such as "-", also yields
		// 0.0.
		if (scriptValue != null && !scriptValue.equals("")) {
			try {
				value = Double.valueOf(getText());
			} catch (NumberFormatException e) {
				// not a valid double, keep zero
			}
		}
		return value;
		
	}

	/**
	 * Set the input to i.
	 * 
	 * @param i - the input
	 */
	public void setValue(double i) {
		// Double.toString may use exponent form, such as 1.0E7, which the document still accepts.
		setText(Double.toString(i));
	}
}
