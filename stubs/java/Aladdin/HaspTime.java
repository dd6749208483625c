/*
 * Stand-in for the key device's Java API (package Aladdin), which no registry serves. The device
 * is not rebuilt: this stand-in finds no key.
 */
package Aladdin;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * A key time: seconds since 1 Jan 1970 (UTC), read as a date.
 */
public class HaspTime {

    private final ZonedDateTime time;

    public HaspTime(long seconds) {
        time = Instant.ofEpochSecond(seconds).atZone(ZoneOffset.UTC);
    }

    public int getYear() {
        return time.getYear();
    }

    public int getMonth() {
        return time.getMonthValue();
    }

    public int getDay() {
        return time.getDayOfMonth();
    }
}
