/*
 * A stopwatch over two wall-clock millisecond stamps, where -1 marks a stamp as unset: start it
 * through the constructor flag or startTime, call stopTime, then formatToErrorLog writes the
 * message and the elapsed hours, minutes and seconds to ErrorLog. If either stamp is unset the log
 * line carries only the current time and the message.
 */
package onyx.framework.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 *
 * Utility class to track elapsed time
 *
 *
 */
public class TimeElapsed {
    long start;
    long end;

    /**
     * Reached only through the public constructor, so every instance begins with both stamps at
     * -1.
     */
    private TimeElapsed() {
        reset();
    }

    public TimeElapsed(boolean start) {
        this();
        if (start) {
            startTime();
        }
    }

    public void startTime() {
        start = System.currentTimeMillis();
    }

    public void stopTime() {
        end = System.currentTimeMillis();
    }

    public long getStartTime() {
        return start;
    }

    public void reset() {
        start = end = -1;
    }

    /**
     * Dump time to error log
     *
     */
    public void formatToErrorLog(String addMessage) {
    	formatToErrorLog(addMessage, false);
    }

    /**
     * Dump time to error log
     * 
     * @param addMessage
     *            Optional string to add to the formatted output
     */
    public void formatToErrorLog(String addMessage, boolean showMillis) {
    	long h, s, ms;
    	long total;

    	DateFormat df = DateFormat.getTimeInstance();
        // The <= 0 test covers the -1 set by reset, so logging before both startTime and stopTime
        // just records the time and message.
        if(start <=0 || end <= 0) {
        	Date d = new GregorianCalendar().getTime();
        	ErrorLog.getInstance().logInfo(df.format(d) + ": "
    				+ addMessage);
        	return;
        }

        // Example: 3,723,456 ms gives ms 456, then 3,723 s, s 3, 62 minutes, h 1 and 2 minutes
        // left, logged as [1:2:3] (3723s).
        total = end - start;
        ms = total%1000;
        total /= 1000; // to seconds
        
        s = total %60;
        total/=60; // to minutes
        
        
        h = 0;
        if(total >= 60) {
        	h = total /60;
        	total %= 60;
        }           
        
        Date d = new GregorianCalendar().getTime();
        
        String st = (df.format(d) + ": " + addMessage);
        if(!showMillis) {
        	st += (" - (h:m:s) [" + h + ':' + total + ':' + s + "] (" + (h*3600 + total*60 + s) + "s)");
        } else {
        	st += (" - (h:m:s:ms) [" + h + ':' + total + ':' + s + ':' + ms + ']');
        }
        ErrorLog.getInstance().logInfo(st);
    }
}
