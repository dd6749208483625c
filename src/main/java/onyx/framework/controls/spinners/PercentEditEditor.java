/*
 * Spinner editor whose text field is editable and formats through PercentEditFormatter in every
 * field state.
 */
package onyx.framework.controls.spinners;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;

@SuppressWarnings("serial")
class PercentEditEditor extends JSpinner.DefaultEditor
{
	final PercentEdit percentEdit;
	
	public PercentEditEditor(PercentEdit percentEdit, JSpinner spinner, int columns)
	{
		super(spinner);
		
		this.percentEdit = percentEdit;
		
		JFormattedTextField ftf = getTextField();
		ftf.setEditable(true);
		
		PercentEditFormatter pef = new PercentEditFormatter(percentEdit);
		DefaultFormatterFactory pff = new DefaultFormatterFactory(pef);
		
		ftf.setFormatterFactory(pff);
		
		// A value of -1 sizes the field to the longer of the formatted minimum and maximum, so
		// "0%" and "100%" give 4 columns; the model must already be set on the PercentEdit.
		if(columns == -1)
		{
			// Calculate width
			String minString = pef.valueToString(percentEdit.model.getMinimum());
			String maxString = pef.valueToString(percentEdit.model.getMaximum());
			ftf.setColumns(Math.max(minString.length(), maxString.length()));
		}
		else
			ftf.setColumns(columns);
	}
	
	public void setColumns(int cols)
	{
		getTextField().setColumns(cols);
	}
}
