/*
 * Converts between the model's fraction and percent text, using the default locale's number
 * format.
 */
package onyx.framework.controls.spinners;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.DefaultFormatter;

@SuppressWarnings("serial")
class PercentEditFormatter extends DefaultFormatter
{
	private NumberFormat numberFormat;
	
	final PercentEdit percentEdit;
	
	public PercentEditFormatter(PercentEdit percentEdit)
	{
		super();
		
		this.percentEdit = percentEdit;
		
		numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
		setOverwriteMode(false);
	}
	
	@Override
	public Class<?> getValueClass()
	{
		return Double.class;
	}
	
	@Override
	public String valueToString(Object value)
	{
		if(percentEdit.isNullDisplay())
			return "";
		
		// Non-numeric values show as 0%; with precision 1, the value 0.1234 becomes "12.3%".
		Double d = new Double(0);
		if(value instanceof Number)
			d = ((Number)value).doubleValue() * 100;
			
		numberFormat.setMaximumFractionDigits(percentEdit.precision);

		return numberFormat.format(d) + "%";
	}

	@Override
	public Object stringToValue(String s)	
	{
		// Starts from the current value, so unparseable text commits as the value already shown
		// instead of failing.
		Double newValue = (Double)percentEdit.getValue();
		try
		{
			newValue = numberFormat.parse(s.replace("%","").trim()).doubleValue() / 100.0;
		}
		catch (ParseException e)
		{
		}

		// Clamps to the model's range: "250%" gives 2.5, and a maximum of 1.0 turns that into 1.0.
		if(newValue > percentEdit.model.getMaximum())
			newValue = percentEdit.model.getMaximum();
		
		if(newValue < percentEdit.model.getMinimum())
			newValue = percentEdit.model.getMinimum();
		
		return newValue;
	}			
}
