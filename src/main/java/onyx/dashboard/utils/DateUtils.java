/*
 * Packs calendar dates and clock times into single ints, one field per 8- or 16-bit group, and
 * unpacks them again. It also formats a millisecond timestamp as a small XML element.
 */
package onyx.dashboard.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    // Date
    public static int GetIntDate(int year, int month, int day)
    {
        // Year occupies bits 16 and up, month bits 8-15 and day bits 0-7. For example, year 1,
        // month 2, day 3 gives 0x010203 = 66051.
        return (year << 16) + (month << 8) + day;
    }

    public static int GetIntDateYear(int date)
    {
        return (date >> 16) & 0xFFFF;
    }

    public static int GetIntDateMonth(int date)
    {
        return (date >> 8) & 0xFF;
    }

    public static int GetIntDateDay(int date)
    {
        return date & 0xFF;
    }

    // Time
    public static int GetIntTime(int hour, int minute, int second)
    {
        // Uses the same layout as dates. For example, hour 13, minute 5, second 9 gives 851968 +
        // 1280 + 9 = 853257.
        return (hour << 16) + (minute << 8) + second;
    }

    public static int GetIntTimeHour(int time)
    {
        return (time >> 16) & 0xFF;
    }

    public static int GetIntTimeMinute(int time)
    {
        return (time >> 8) & 0xFF;
    }

    public static int GetIntTimeSecond(int time)
    {
        return time & 0xFF;
    }


    public static String getXmlNodeForTimestamp(String label, long timestamp)
    {
        // Formats in the JVM default time zone. A new formatter is made on each call, so no
        // SimpleDateFormat is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        return String.format("<%s ts=\"%d\">%s</%s>", label, timestamp, sdf.format(new Date(timestamp)), label);
    }
}
