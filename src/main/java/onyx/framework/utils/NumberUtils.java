/*
 * Provides static helpers that clamp an int to a range and assemble bytes into a short, int or
 * long.
 */
package onyx.framework.utils;

public class NumberUtils {
    /**
     * Checks the lower bound first, so when min is greater than max the result is max.
     */
    public static int clipToRange(int value, int min, int max) {
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        
        return value;
    }
    
    /**
     * Reads the bytes big-endian, so the first byte is the most significant. For example {0x01,
     * 0x02} gives 258. Fewer bytes than the type holds fill only the low end, and an empty array
     * gives 0.
     */
    public static short bytesToShort(byte...b) {
        if (b == null ||
            b.length > 2) {
            throw new IllegalArgumentException("Invalid bytes passed to bytesToShort");
        }
        short ret = 0;
        for (byte bt : b) {
            ret <<= 8;
            // Masking with 0xFF stops a negative byte from sign-extending into the higher bits.
            ret |= bt & 0xFF;
        }
        
        return (short) (ret & 0xFFFF);
    }
    
    public static int bytesToInt(byte...b) {
        if (b == null ||
            b.length > 4) {
            throw new IllegalArgumentException("Invalid bytes passed to bytesToInt");
        }
        int ret = 0;
        for (byte bt : b) {
            ret <<= 8;
            ret |= bt & 0xFF;
        }
        
        return ret & 0xFFFFFFFF;
    }
    
    public static long bytesToLong(byte...b) {
        if (b == null ||
            b.length > 8) {
            throw new IllegalArgumentException("Invalid bytes passed to bytesToLong");
        }
        long ret = 0;
        for (byte bt : b) {
            ret <<= 8;
            ret |= bt & 0xFF;
        }
        
        return ret & 0xFFFFFFFFFFFFFFFFl;
    }
}
