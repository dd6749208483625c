package onyx.dashboard.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding helpers; encode and decode return null for null and fall back to the input if UTF-8
 * is unsupported.
 */
public class EncodingUtils
{
    // decode a URL-encoded UTF-8 string
    public static String utfToAscii(String s)
    {
        StringBuffer sbuf = new StringBuffer();
        int     l   = s.length();
        int     ch  = -1;
        int     b, sumb = 0;

        for (int i = 0, more = -1; i < l; i++)
        {
            // Get next byte b from URL segment s
            switch (ch = s.charAt(i))
            {
                case '%':
                {
                    if (i + 1 < l)
                    {
                        ch = s.charAt(++i);
                        // A non-hex digit maps to garbage masked into 0..15 rather than raising an
                        // error.
                        int hb = (Character.isDigit ((char) ch) ? ch - '0' :
                            10 + Character.toLowerCase((char) ch) - 'a') & 0xF;
                        if (i + 1 < l)
                        {
                            ch = s.charAt(++i);
                            int lb = (Character.isDigit ((char) ch) ? ch - '0' :
                                10 + Character.toLowerCase((char) ch) - 'a') & 0xF;
                            b = (hb << 4) | lb;
                        }
                        else
                        {
                            // A lone trailing '%' or one trailing digit is passed through as a raw
                            // character.
                            b = ch;
                        }
                    }
                    else
                    {
                        b = ch;
                    }
                    break;
                }

                case '+':
                {
                    b = ' ';
                    break;
                }

                default:
                {
                    b = ch;
                }
            }

            // Decode byte b as UTF-8, sumb collects incomplete chars
            if ((b & 0xc0) == 0x80)
            {
                // 10xxxxxx (continuation byte)
                sumb = (sumb << 6) | (b & 0x3f); // Add 6 bits to sumb
                // Appends once the expected number of continuation bytes has arrived; e.g. %C3%A9
                // gives 0xE9.
                if (--more == 0)
                {
                    // Add char to sbuf, as a surrogate pair above U+FFFF
                    if (Character.isSupplementaryCodePoint(sumb)) sbuf.appendCodePoint(sumb);
                    else sbuf.append((char) sumb);
                }
            }
            else if ((b & 0x80) == 0x00)
            {
                // 0xxxxxxx (yields 7 bits)
                sbuf.append((char) b); // Store in sbuf
            }
            else if ((b & 0xe0) == 0xc0)
            {
                // 110xxxxx (yields 5 bits)
                sumb = b & 0x1f;
                more = 1; // Expect 1 more byte
            }
            else if ((b & 0xf0) == 0xe0)
            {
                // 1110xxxx (yields 4 bits)
                sumb = b & 0x0f;
                more = 2; // Expect 2 more bytes
            }
            else if ((b & 0xf8) == 0xf0)
            {
                // 11110xxx (yields 3 bits)
                sumb = b & 0x07;
                more = 3; // Expect 3 more bytes
            }
            else if ((b & 0xfc) == 0xf8)
            {
                // 111110xx (yields 2 bits)
                sumb = b & 0x03;
                more = 4; // Expect 4 more bytes
            }
            else
            {
                // 1111110x (yields 1 bit)
                sumb = b & 0x01;
                more = 5; // Expect 5 more bytes
            }

            // We don't test if the UTF-8 encoding is well-formed
        }
        return sbuf.toString();
    }

    public static String decode(String value)
    {
        String decodedValue = null;
        try
        {
            if (null != value)
            {
                decodedValue = URLDecoder.decode(value, "UTF-8");
            }
        } catch (UnsupportedEncodingException UEE)
        {
            decodedValue = value;
        }
        return decodedValue;
    }

    public static String encode(String value)
    {
        String encodedValue = null;
        try
        {
            if (null != value)
            {
                encodedValue = URLEncoder.encode(value, "UTF-8");
            }
        } catch (UnsupportedEncodingException UEE)
        {
            encodedValue = value;
        }
        return encodedValue;
    }
}
