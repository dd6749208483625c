package onyx.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Turns the line-break markers of resource strings (a backslash followed by n) into line
     * breaks.
     */
    public static String parseLineBreaks(String text) {
        if (text == null) {
            return null;
        }
        // Only that two-character sequence is replaced; other backslashes stay.
        return text.replace("\\n", "\n");
    }

    /**
     * Decodes the %xx escapes of a URL path (UTF-8); a '+' stays a '+'.
     */
    public static String decodeURL(String path) {
        try {
            // URLDecoder would turn '+' into a space. Escaping it first keeps it, so "a+b%20c"
            // becomes "a+b c".
            return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return path;
        }
    }
}
