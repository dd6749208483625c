package onyx.framework.controls.spinners;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.DefaultFormatter;

/**
 * Basic formatter with conversion from text to int and vice versa
 */
class IntegerEditFormatter extends DefaultFormatter
{
	// create a basic NumberFormat to use
	private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());

	// reference to the spinner
	final IntegerEdit edit;

	/**
	 * Create a formatter
	 * @param edit IntegerEdit
	 */
	public IntegerEditFormatter(IntegerEdit edit)
	{
		super();
		this.edit = edit;
		setOverwriteMode(false);
	}

	/**
	 * The class that we work on is Integer
	 * @see javax.swing.text.DefaultFormatter#getValueClass()
	 */
	@Override
	public Class<?> getValueClass()
	{
		return Integer.class;
	}

	/**
	 * This is called when value needs to be displayed
	 * @see javax.swing.text.DefaultFormatter#valueToString(java.lang.Object)
	 */
	@Override
	public String valueToString(Object value)
	{
		// An empty string stands for a null display. Any Number is truncated to int, and a
		// non-number shows as 0.
		if(edit.isNullDisplay()) return "";
		Integer intValue = new Integer(0);

		// check type and conversion
		if (value instanceof Number )
			intValue = ((Number)value).intValue();

		// format back
		return intValue.toString();
	}

	/**
	 * This is called when a value needs to be converted from text to number for internal working
	 * @see javax.swing.text.DefaultFormatter#stringToValue(java.lang.String)
	 */
	@Override
	public Integer stringToValue(String text)
	{
		Integer intValue = edit.getValue();

		try
		{
			// try to parse
			intValue = numberFormat.parse(text).intValue();
		}
		catch (ParseException ex)
		{
			// keep the current value
		}

		// limit
		if (intValue > edit.model.getMaximum())
			intValue= edit.model.getMaximum();
		if (intValue < edit.model.getMinimum())
			intValue= edit.model.getMinimum();

		return intValue;
	}
}
