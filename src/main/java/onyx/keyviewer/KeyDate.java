package onyx.keyviewer;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * An expiry date as the providers report it: (year << 16) | (month << 8) | day, or
 * Perpetual_Date for a licence that never expires. Also holds the special answers of
 * getRemainingDaysForFeature.
 */
@LanguageResourceKey("keyviewer")
public class KeyDate {

    /** Date code of a licence that never expires. */
    public static final int Perpetual_Date = Integer.MAX_VALUE;

    /** Remaining days: the key does not time the feature. */
    public static final int Remaining_Not_Supported = Integer.MIN_VALUE;
    /** Remaining days: the feature never expires. */
    public static final int Remaining_Perpetual = Integer.MAX_VALUE;
    /**
     * Remaining days at or above this (and below Remaining_Perpetual) mark a trial not yet
     * started; the excess is the trial length in days.
     */
    public static final int Remaining_Trial = 0x10000;

    private final int date;

    public KeyDate(int date) {
        this.date = date;
    }

    public int getDate() {
        return date;
    }

    @Override
    public String toString() {
        // Checked first. Split into fields, Integer.MAX_VALUE would read as year 32767 with month
        // and day 255, which is no date.
        if (date == Perpetual_Date)
            return ResourceProvider.Factory.getInstance().getString(KeyDate.class, "perpetual");
        // The day takes the low 8 bits, the month the next 8 and the year the rest.
        int year = date >> 16;
        int month = (date >> 8) & 0xFF;
        int day = date & 0xFF;
        // Calendar months start at 0, hence month - 1. A lenient calendar rolls out-of-range
        // fields over instead of failing.
        Calendar cal = new GregorianCalendar(year, month - 1, day);
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
    }
}
