package onyx.framework.utils;

import java.io.File;
import java.util.Calendar;

import net.jcip.annotations.GuardedBy;

/**
 * Utility class used to create unique filenames for library items (images and
 * sound files).
 */
public class FileNameCreator 
{
    /**
     * Public and mutable, so writes from outside bypass the class lock that getIterator relies on.
     */
    @GuardedBy("FileNameCreator.class")
    public static int iter = 0;

    /**
     * The counter makes IDs unique within one run even when two calls share a millisecond and a
     * path; it wraps negative after Integer.MAX_VALUE.
     */
    private static synchronized String getIterator()
    {
        String str = Integer.toHexString(iter);
        iter++;
        return str;
    }


    /**
     * Creates a unique string using the objectID (typically an
     * absolute path name to a file), the current date and time,
     * and an iterator.
     */
    public static String getUniqueID(String objectID)
    {
        Calendar now = Calendar.getInstance();

        // Fields are joined without padding or separators and MONTH counts from 0, so different
        // times can produce the same string: month 1 day 11 and month 11 day 1 both give "111".
        String curDate = "" + now.get(Calendar.YEAR) + now.get(Calendar.MONTH) +
            now.get(Calendar.DATE) + now.get(Calendar.HOUR_OF_DAY) +
            now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) + 
            now.get(Calendar.MILLISECOND);
        
        // A null objectID throws NullPointerException.
        String objHash = Integer.toHexString(objectID.hashCode());

        String uniString = objHash + '_' + curDate + '_' + getIterator();

        return uniString;
    }


    /**
     * @see #getUniqueID(String)
     * @param objectID File that is being exported
     * @return Unique ID (hexdecimal string) of the specified File object.
     */
    public static String getUniqueID(File objectID)
    {
        return getUniqueID(objectID.getAbsolutePath());
    }



    /**
     * Creates a string as follows:
     *          [file absolute address hash] _ [Date Last Modified]
     * This can be used as a fast mapping to recognize whether files
     * are the same.
     * 
     * @param file File to create an ID for
     * @return Hexadecimal string representing this file
     */
    public static String getID(File file)
    {
        String address = file.getAbsolutePath();
        Calendar lastModified = Calendar.getInstance();
        // lastModified is 0 for a missing file, so every absent file at the same path gets the
        // same ID.
        lastModified.setTimeInMillis(file.lastModified());

        String curDate = "" + lastModified.get(Calendar.YEAR) + 
            lastModified.get(Calendar.MONTH) + lastModified.get(Calendar.DATE) +
            lastModified.get(Calendar.HOUR_OF_DAY) +
            lastModified.get(Calendar.MINUTE) + lastModified.get(Calendar.SECOND) +
            lastModified.get(Calendar.MILLISECOND);

        String objHash = Integer.toHexString(address.hashCode());
        return objHash + '_' + curDate;
    }

}
