/*
 * Turns text into a string of alphabet characters and back: encrypt maps each UTF-8 byte of its
 * input to a four-character group, and decrypt rebuilds the bytes from those groups and decodes
 * them as UTF-8. Both methods must use the same constants. Changing any message or alphabet string
 * makes earlier output decode to different bytes.
 */
package onyx.dashboard.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class PrintHistoryUtil
{
    /**
     * The two message strings act as a repeating key: byte i uses the character at i modulo each
     * string's length, in both encrypt and decrypt.
     */
    private static final String err_str_03 = "You are importing data that includes an encrypted demo profile. Demo profiles can only be used on Demo systems." ;
    private static final String err_str_04 = "Your settings have changed which require changes to the size, crop or tiling. These changes will automatically be applied." ;
    /**
     * Each of the four digit alphabets serves one position in a group. A digit's value is its
     * character's index, so each alphabet needs distinct characters for decrypt's indexOf to find
     * the index that encrypt used.
     */
    private static final String err_digits_01 = "HdLoXF!DcI#lYu%$=EJ.yv@QPtq-*aUfhZ~&mkbVWOKxpr esCNnSwijRA^BgMTGz" ;
    private static final String err_digits_02 = "&SBf~UEC*A KwRboNQgLj@Jxc%.DWHYkundy=IG^Xv$OzPZqs!#TaMpe-mtlFihVr" ;
    private static final String err_digits_03 = "$Nku&yFVToHwU=rdD-KbIahXJvBYE@#gctqR^np.sACj SOZ~MfGLP*mQWe%ilxz!" ;
    private static final String err_digits_04 = "#p cq&gl-S!N=be.TUJY~tXF%REydOZMBIwjuPADrLi@fQaVvoCxnGzkKhsm*$HW^" ;


    // Each byte is written as four characters. The byte, multiplied by one character from each of
    // err_str_03 and err_str_04, is split into four digits in base N (N being the length of err_digits_01),
    // lowest digit first, and each digit is written with the character of its own err_digits_0X alphabet.

    private static int digitValue( char digit, String digits )
    {
        // A character missing from the alphabet decodes as digit 0 instead of failing, so
        // corrupted input gives wrong bytes without an error.
        int digitVal = digits.indexOf( digit );

        if ( digitVal < 0 )
            digitVal = 0;

        return digitVal;
    }

    public static String decrypt( String value )
    {
        // These are the place values 1, N, N² and N³ of the four digits, where N is the length of
        // err_digits_01. Encrypt computes them the same way.
        long bigNum1 = 1L;
        long bigNum2 = bigNum1 * (long)err_digits_01.length() ;
        long bigNum3 = bigNum2 * (long)err_digits_01.length() ;
        long bigNum4 = bigNum3 * (long)err_digits_01.length() ;


        if (value == null)
            return "";

        // Integer division drops any one to three trailing characters, so a 10-character input
        // decodes to 2 bytes.
        byte [] decodedBytes = new byte[value.length()/4];
        for ( int index = 0 ; index < value.length()/4 ; index++ )
        {
            // The key characters depend on the byte index, not the character index, so group k
            // must use the same pair that encrypt used for byte k.
            char strIndex1 = err_str_03.charAt( index%err_str_03.length() ) ;
            char strIndex2 = err_str_04.charAt( index%err_str_04.length() ) ;

            long sum = digitValue(value.charAt( index*4 + 0 ), err_digits_01 ) * bigNum1 ;
            sum += digitValue(value.charAt( index*4 + 1 ), err_digits_02 ) * bigNum2 ;
            sum += digitValue(value.charAt( index*4 + 2 ), err_digits_03 ) * bigNum3 ;
            sum += digitValue(value.charAt( index*4 + 3 ), err_digits_04 ) * bigNum4 ;

            // Dividing by the key product undoes encrypt's multiplication. The result is exact
            // only when the four digits hold the whole product.
            long actualValue = sum / ((long) strIndex1 * (long) strIndex2);

            // The cast keeps the low 8 bits, so 200 becomes the Java byte -56, which UTF-8
            // decoding reads as 0xC8 again.
            decodedBytes[index] = (byte) actualValue;
        }

        String ret_val = "" ;
        try
        {
            // Malformed UTF-8 sequences become replacement characters rather than an exception.
            // The catch covers only the charset name, which every Java runtime supports.
            ret_val = new String(decodedBytes, "UTF-8");
        } catch ( UnsupportedEncodingException e )
        {
            e.printStackTrace() ;
        }

        return ret_val ;
    }

    public static String encrypt ( String value )
    {
        long bigNum1 = 1L;
        long bigNum2 = bigNum1 * (long)err_digits_01.length() ;
        long bigNum3 = bigNum2 * (long)err_digits_01.length() ;
        long bigNum4 = bigNum3 * (long)err_digits_01.length() ;

        String ret_val = "" ;
        if ( value == null )
            return ret_val ;
        Charset utf8Charset = Charset.forName("UTF-8");
        // The output has four characters per UTF-8 byte, so "é", which is two bytes, becomes eight
        // characters.
        byte [] utf8_bytes = value.getBytes( utf8Charset ) ;

        for ( int index = 0 ; index < utf8_bytes.length ; index++ )
        {
            char strIndex1 = err_str_03.charAt( index%err_str_03.length() ) ;
            char strIndex2 = err_str_04.charAt( index%err_str_04.length() ) ;

            int byteValue = utf8_bytes[index];
            // Java bytes are signed, and adding 256 maps -56 to 200 so the values run from 0 to
            // 255.
            if ( byteValue < 0 )
                byteValue += 256 ;

            long val = (long)strIndex1 * (long)strIndex2 * (long)byteValue ;

            // The digits are taken from the highest place down. For example, val = 5·N² + 3 gives
            // rem4 0, rem3 5, rem2 0 and rem1 3.
            long rem4 = val / bigNum4 ;
            long rem3 = ( val - rem4 * bigNum4 ) / bigNum3 ;
            long rem2 = ( val - rem4 * bigNum4 - rem3 * bigNum3 ) / bigNum2 ;
            long rem1 = ( val - rem4 * bigNum4 - rem3 * bigNum3 - rem2 * bigNum2 ) / bigNum1 ;

            // Digits are appended lowest first, which matches the position order that decrypt
            // reads.
            ret_val += err_digits_01.charAt( (int) (rem1%err_digits_01.length()) ) ;
            ret_val += err_digits_02.charAt( (int) (rem2%err_digits_01.length()) ) ;
            ret_val += err_digits_03.charAt( (int) (rem3%err_digits_01.length()) ) ;
            ret_val += err_digits_04.charAt( (int) (rem4%err_digits_01.length()) ) ;
        }

        return ret_val ;
    }

}
