/*
 * Formats each log record as "[date|time] (LEVEL) message" followed by the platform line
 * separator. Several java.util.logging level names are mapped to the names used by ErrorLog's
 * methods.
 */
package onyx.framework.utils;

import java.text.DateFormat;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Custom formatter for error logging class.
 */
class OnyxFormatter extends Formatter
{
    private final static String lineSeparator = System.getProperty("line.separator");

    @Override
	public String format(LogRecord record)
    {
        StringBuffer outStr = new StringBuffer("");
        // Both formats are built on every call using the default locale's LONG style, so the
        // timestamp text follows the machine's locale.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());

        // Format the date and time each log message was created
        outStr.append('[' + dateFormat.format(record.getMillis()));
        outStr.append('|' + timeFormat.format(record.getMillis()) + "] ");
        
        // Add the log level
        Level level = record.getLevel();
        String levelStr = null;

        // SEVERE is printed as ERROR, FINE and FINER as VERBOSE, and FINEST as DEBUG. WARNING,
        // INFO and CONFIG keep their own names.
        if (level == Level.SEVERE)
            levelStr = "ERROR";
        else if (level.equals(Level.FINE) || level.equals(Level.FINER))
            levelStr = "VERBOSE";
        else if (level.equals(Level.FINEST))
            levelStr = "DEBUG";
        else
            levelStr = level.getName();

        outStr.append("(" + levelStr + ") ");

        //Add the actual message
        outStr.append(record.getMessage());

        // The platform line separator ends each entry, so file and console output break lines
        // natively.
        outStr.append(lineSeparator);

        return outStr.toString();
    }
}
