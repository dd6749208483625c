/*
 * Parses strings into primitive numbers and falls back gracefully when a string cannot be read.
 * Each type has a zero-default wrapper that delegates to a matching *Default method. That method
 * returns the caller's default for null input and otherwise tries the plain Java parser. The
 * non-radix forms then retry with the default locale's NumberFormat. When every attempt fails, the
 * error is logged through ErrorLog and the default is returned instead of throwing.
 * standardizeFloat rewrites the locale's decimal separator as a period.
 */
package onyx.framework.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

/**
 * Static class - Parsing utility to chain different parsing functions in the
 * event a particular function fails. Introduced for parsing double objects,
 * as doubles are stored differently depending on whether or not the user's
 * locale uses comma (e.g. french, german) or period (e.g. english) as the
 * decimal character.
 */
public final class DefaultParser 
{
	/**
	 * Zero is the fallback, so parseShort(null) and an unparseable string both give 0.
	 */
	public static short parseShort(final String value)
	{
		return parseShortDefault(value, (short) 0);
	}

	public static short parseShortDefault(final String value, final short defaultValue)
	{
		if (value == null)
			return defaultValue;

		try
		{
			return Short.parseShort(value);
		} catch(NumberFormatException e)
		{
			// Reached when the plain Java parser rejects the text. The locale NumberFormat accepts
			// grouping separators and parses from the start of the string, so in an English locale
			// "1,234" gives 1234.
			try
			{
				return DecimalFormat.getNumberInstance().parse(value).shortValue();
			} catch (ParseException e2)
			{
				// Logged at SEVERE through ErrorLog, and then the default is returned rather than
				// an exception being thrown.
				ErrorLog.getInstance().logError("Failed to parse " + value + " as short");
				return defaultValue;
			}
		}
	}

	public static short parseShort(final String value, final int radix)
	{
		return parseShortDefault(value, radix, (short) 0);
	}

	/**
	 * The radix forms have no locale fallback, so the text must be valid in the given radix. For
	 * example, "ff" with radix 16 gives 255, while "zz" logs and returns the default.
	 */
	public static short parseShortDefault(final String value, final int radix, final short defaultValue)
	{
		if (value == null)
			return defaultValue;

		try
		{
			return Short.parseShort(value, radix);
		} catch(NumberFormatException e)
		{
			ErrorLog.getInstance().logError("Failed to parse " + value + " as short");
			return defaultValue;
		}
	}




	public static int parseInt(final String value)
	{
		return parseIntDefault(value, 0);
	}

	public static int parseIntDefault(final String value, final int defaultValue)
	{
		if (value == null)
			return defaultValue;

		try
		{
			return Integer.parseInt(value);
		} catch(NumberFormatException e)
		{
			try
			{
				return DecimalFormat.getNumberInstance().parse(value).intValue();
			} catch (ParseException e2)
			{
				ErrorLog.getInstance().logError("Failed to parse " + value + " as int");
				return defaultValue;
			}
		}
	}

    public static int parseInt(final String value, final int radix)
	{
		return parseIntDefault(value, radix, 0);
	}

	public static int parseIntDefault(final String value, final int radix, final int defaultValue)
	{
		if (value == null)
			return defaultValue;

		try
		{
			return Integer.parseInt(value, radix);
		} catch(NumberFormatException e)
		{
			ErrorLog.getInstance().logError("Failed to parse " + value + " as int");
			return defaultValue;
		}
	}




	public static long parseLong(final String value)
	{
		return parseLongDefault(value, 0);
	}

	public static long parseLongDefault(final String value, final long defaultValue)
	{
		if (value == null)
			return defaultValue;

		try
		{
			return Long.parseLong(value);
		} catch(NumberFormatException e)
		{
			try
			{
				// Like the other locale fallbacks, this handles grouped input that Long.parseLong
				// rejects, such as "1,000" in an English locale.
				return DecimalFormat.getNumberInstance().parse(value).longValue();
			} catch (ParseException e2)
			{
				ErrorLog.getInstance().logError("Failed to parse " + value + " as long");
				return defaultValue;
			}
		}
	}

	public static long parseLong(final String value, final int radix)
	{
		return parseLongDefault(value, radix, 0);
	}

	public static long parseLongDefault(final String value, final int radix, final long defaultValue)
	{
		if (value == null)
			return defaultValue;

		try
		{
			return Long.parseLong(value, radix);
		} catch(NumberFormatException e)
		{
			ErrorLog.getInstance().logError("Failed to parse " + value + " as long");
			return defaultValue;
		}
	}




	public static float parseFloat(final String value)
	{
		return parseFloatDefault(value, 0.0f);
	}

	public static float parseFloatDefault(final String value, final float defaultValue)
	{
		if (value == null)
			return defaultValue;

		try
		{
			return Float.parseFloat(value);
		} catch(NumberFormatException e)
		{
			try
			{
				return DecimalFormat.getNumberInstance().parse(value).floatValue();
			} catch (ParseException e2)
			{
				ErrorLog.getInstance().logError("Failed to parse " + value + " as float");
				return defaultValue;
			}
		}
	}




	public static double parseDouble(final String value)
	{
		return parseDoubleDefault(value, 0.0);
	}

	public static double parseDoubleDefault(final String value, final double defaultValue)
	{
		if (value == null)
			return defaultValue;

		try
		{
			// Commas are replaced with periods first, so "3,5" parses as 3.5 in any locale.
			// "1,234.5" becomes "1.234.5", which Double rejects, so the original string goes to
			// the locale parser and yields 1234.5 in an English locale.
			return Double.parseDouble(value.replace(',', '.'));
		} catch(NumberFormatException e)
		{
			try
			{
				return DecimalFormat.getNumberInstance().parse(value).doubleValue();
			} catch (ParseException e2)
			{
				ErrorLog.getInstance().logError("Failed to parse " + value + " as double");
				return defaultValue;
			}
		}
	}

    
    public static String standardizeFloat(final String value)
    {
        // A no-argument DecimalFormat takes its symbols from the default locale, so the separator
        // read below follows the user's locale.
        DecimalFormat format = new DecimalFormat();
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        
        if (symbols != null)
        {
            char decimal = symbols.getDecimalSeparator();
            
            // With a ',' separator, "2,75" becomes "2.75"; with '.', the string is returned
            // unchanged.
            if (decimal == '.')
                return value;
            else
                return value.replace(decimal, '.');
        }
        return value;        
    }
}
