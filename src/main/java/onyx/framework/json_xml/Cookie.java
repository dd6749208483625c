/*
 * Encodes and decodes text for use as a cookie name or value. escape trims the text and turns each
 * reserved or control character into a percent sign and two lowercase hex digits. unescape
 * reverses this, and also turns '+' into a space.
 */
package onyx.framework.json_xml;

/**
 * Escaping of cookie names and values.
 */
public class Cookie {

    /**
     * Replace '+', '%', '=', ';' and control characters with %hh escapes.
     */
    public static String escape(String string) {
        String s = string.trim();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Example: ";" is 0x3B and becomes "%3b", and a tab (0x09) becomes "%09".
            if (c < ' ' || c == '+' || c == '%' || c == '=' || c == ';') {
                sb.append('%');
                sb.append(Character.forDigit((char) ((c >>> 4) & 0x0f), 16));
                sb.append(Character.forDigit((char) (c & 0x0f), 16));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Turn '+' into a space and %hh escapes into their characters.
     */
    public static String unescape(String string) {
        int length = string.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            char c = string.charAt(i);
            if (c == '+') {
                c = ' ';
            } else if (c == '%' && i + 2 < length) {
                int d = Character.digit(string.charAt(i + 1), 16);
                int e = Character.digit(string.charAt(i + 2), 16);
                // When either character is not a hex digit, the '%' is kept literally and the next
                // two characters are read as ordinary text.
                if (d >= 0 && e >= 0) {
                    c = (char) (d * 16 + e);
                    i += 2;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
