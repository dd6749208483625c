package onyx.framework.controls.spinners;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;

/**
* Creates and manages the Text Field used in the JSpinner component
*/
class IntegerEditEditor extends JSpinner.DefaultEditor
{
	// keep reference to the spinner
	final IntegerEdit edit;

	/**
	 * Construct a new instance
	 * @param intEdit owning IntegerEdit
	 * @param spinner JSpinner
	 * @param iColumns number of columns, -1 to size from the min and max values
	 */
	public IntegerEditEditor(IntegerEdit intEdit, JSpinner spinner, int iColumns)
	{
		super(spinner);
		edit = intEdit;

		// change TextField settings
		JFormattedTextField textField = getTextField();
		textField.setEditable(true);

		// create formatter
		IntegerEditFormatter formatter = new IntegerEditFormatter(intEdit);

		// set formatter
		textField.setFormatterFactory(new DefaultFormatterFactory(formatter));

		// Passing -1 sizes the field to the longer of the formatted limits; "-2147483648" needs 11
		// columns.
		if (iColumns == -1)
		{
			// get string with more characters
			String minimum = formatter.valueToString(intEdit.model.getMinimum());
			String maximum = formatter.valueToString(intEdit.model.getMaximum());
			textField.setColumns(Math.max(minimum.length(), maximum.length()));
		}
		else
			// set columns
			textField.setColumns(iColumns);
	}

	/**
	 * Change the number of columns for the textfield
	 * @param iCol number of columns
	 */
	public void setColumns(int iCol)
	{
		getTextField().setColumns(iCol);
	}
}
