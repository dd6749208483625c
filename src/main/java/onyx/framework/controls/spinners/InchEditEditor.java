package onyx.framework.controls.spinners;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Creates and manages the Text Field used in the JSpinner component
 */
class InchEditEditor extends JSpinner.DefaultEditor
{
	// keep reference to the spinner
	final InchEdit edit;

	/**
	 * Construct a new instance
	 * @param imperialEdit owning InchEdit
	 * @param spinner JSpinner
	 * @param iColumns number of columns, -1 to size from the min and max values
	 */
	public InchEditEditor(InchEdit imperialEdit, JSpinner spinner, int iColumns)
	{
		// The base constructor installs a default text field, which this editor then reconfigures.
		super(spinner);
		edit = imperialEdit;

		// change TextField settings
		JFormattedTextField textField = getTextField();
		// The mouse listener is attached to the text field, because it receives the clicks.
		textField.addMouseListener(new InchEditEditorMouseListener(this, imperialEdit));
		textField.setEditable(true);

		// create formatter
		InchEditFormatter formatter = new InchEditFormatter(imperialEdit);

		// set formatter
		textField.setFormatterFactory(new DefaultFormatterFactory(formatter));

		// Passing -1 sizes the field to the longer of the formatted minimum and maximum, so both
		// limits fit.
		if (iColumns == -1)
		{
			// get string with more characters
			String minimum = formatter.valueToString(imperialEdit.model.getMinimum());
			String maximum = formatter.valueToString(imperialEdit.model.getMaximum());
			textField.setColumns(Math.max(minimum.length(), maximum.length()));
		}
		else
			// set columns
			textField.setColumns(iColumns);
	}

	/**
	 * Column count only affects the preferred width, not the value.
	 */
	public void setColumns(int iColumns)
	{
		getTextField().setColumns(iColumns);
	}
}
