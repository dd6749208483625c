package onyx.framework.controls.spinners;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * The formatter class for the text field
 * Information from value to string and vice versa are transformed here based on the UI input
 */
class InchEditFormatter extends DefaultFormatter
{
	// number with an optional unit suffix
	private final Pattern pattern = Pattern.compile("(\\-?(?:\\d*[\\.,])*\\d+)\\s*(?i)(in|ft|cm|mm|m|\"|')?.*");

	// number formatter
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();

	// reference to the spinner
	final InchEdit edit;

	/**
	 * Create a formatter
	 * @param edit InchEdit
	 */
	public InchEditFormatter(InchEdit edit)
	{
		// Insert mode lets typing add characters instead of replacing them.
		super();
		this.edit = edit;
		setOverwriteMode(false);
	}

	@Override
	public Class<?> getValueClass()
	{
		return Double.class;
	}

	/**
	 * Converts the stored inches to the display unit and appends the unit mark. For example, 24
	 * inches shows as 2' in feet and 609.6mm in millimeters. An empty string stands for a null
	 * display.
	 */
	@Override
	public String valueToString(Object value)
	{
		if(edit.isNullDisplay()) return "";
		String suffix = "";
		// A value that is not a Number formats as 0.
		Double doubleValue = new Double(0);

		// check type and conversion
		if (value instanceof Number )
			doubleValue = ((Number)value).doubleValue();

		// convert
		if (edit.displayType == InchEdit.DISPLAY_TYPE.INCHES)
		{
			suffix = "\"";
		}
		else if (edit.displayType == InchEdit.DISPLAY_TYPE.FEET)
		{
			doubleValue = doubleValue / 12.0;
			suffix = "'";
		}
		else if (edit.displayType == InchEdit.DISPLAY_TYPE.METERS)
		{
			doubleValue = doubleValue * 0.0254; // same as * 2.54 / 100;
			suffix = "m";
		}
		else if (edit.displayType == InchEdit.DISPLAY_TYPE.CENTIMETERS)
		{
			doubleValue = doubleValue * 2.54;;
			suffix = "cm";
		}
		else if (edit.displayType == InchEdit.DISPLAY_TYPE.MILLIMETERS)
		{
			doubleValue = doubleValue * 25.4; // same as * 2.54 * 10;
			suffix = "mm";
		}

		// set the precision
		numberFormat.setMaximumFractionDigits(edit.precision);

		// format back
		return numberFormat.format(doubleValue) + suffix;
	}

	/**
	 * Returns inches. A bare number is read in the current display unit, and an explicit suffix
	 * overrides that unit. For example, "30cm" gives 30 / 2.54, about 11.81 inches. Unparsable
	 * text keeps the current value.
	 */
	@Override
	public Object stringToValue(String text) 
	{
		// match
		Matcher imperialMatcher = pattern.matcher(text.toLowerCase());
		Double value= (Double)edit.getValue();

		// let's parse
		if (imperialMatcher.matches())
		{
			// always return in inches
			// how many matching groups
			int numberOfMatches = imperialMatcher.groupCount();
			String type = null;
			double numeric = value; // get the current value

			// process
			if (numberOfMatches > 0)
			{
				// parse a numeric value
				if (imperialMatcher.group(1).length()>0)
				{
					// If the locale parse fails, the current value is kept instead of throwing.
					try
					{
						numeric = numberFormat.parse(imperialMatcher.group(1)).doubleValue();
					}
					catch (ParseException e)
					{
						numeric = value; 
					}
				}
				else
					numeric = value;
			}

			// get the type
			if (numberOfMatches > 1)
			{
				String currentGroup = imperialMatcher.group(2);
				if (currentGroup != null)
					type = currentGroup;
			}

			// do the conversion.
			// if there's no suffix, then value is in the current display unit
			if ((edit.displayType == InchEdit.DISPLAY_TYPE.INCHES && type == null) || (type != null && (type.compareTo("\"") == 0 || type.compareTo("in") == 0)))
			{
				value = numeric;
			}
			else if ((edit.displayType == InchEdit.DISPLAY_TYPE.FEET && type == null) ||  (type != null && (type.compareTo("'") ==0 || type.compareTo("ft") ==0)))
			{
				value= numeric * 12.0;
			}
			else if (edit.displayType == InchEdit.DISPLAY_TYPE.CENTIMETERS && type == null || (type != null && type.compareTo("cm") ==0))
			{
				value = numeric / 2.54;
			}
			else if (edit.displayType == InchEdit.DISPLAY_TYPE.MILLIMETERS && type == null || (type != null && type.compareTo("mm") ==0))
			{
				value = (numeric / 2.54) / 10;
			}
			else if (edit.displayType == InchEdit.DISPLAY_TYPE.METERS && type == null || (type != null && type.compareTo("m") ==0))
			{
				value = (numeric / 2.54) * 100;
			}

			// limit
			if (value > edit.model.getMaximum())
				value= edit.model.getMaximum();
			if (value < edit.model.getMinimum())
				value= edit.model.getMinimum();
		}

		return value;
	}
}
