package onyx.cutters.languages.gspgl;

import onyx.core.util.ByteString;

/**
 * Number helpers of the GSPGL protocol. The device counts in thousandths of an inch; the cut
 * files count in hundredths of a millimetre (2.54 of them make one device unit). Multi-byte
 * numbers go most significant byte first.
 */
public class GSPGLUtils
{
    /** Hundredths of a millimetre per device unit (0.001 inch). */
    private static final double UNITS_PER_DEVICE_UNIT = 2.54;

    /** Device units to hundredths of a millimetre. */
    public static int convertFromUnits(int deviceUnits)
    {
        // 100 device units give 254 hundredths of a millimetre; the result is rounded to the
        // nearest whole unit.
        return (int) Math.round(deviceUnits * UNITS_PER_DEVICE_UNIT);
    }

    /** Hundredths of a millimetre to device units. */
    public static int convertToUnits(int units)
    {
        // 254 gives back 100, but 1 gives 0 (0.39 rounded), so values under 1.27 vanish and a
        // round trip can be one unit off.
        return (int) Math.round(units / UNITS_PER_DEVICE_UNIT);
    }

    /** The unsigned byte moved up by the given number of bytes, e.g. (0x12, 1) gives 0x1200. */
    public static int shiftByte(byte b, int bytes)
    {
        return (b & 0xFF) << (8 * bytes);
    }

    /** Whether the given bit (0 is the lowest) of the byte is set. */
    public static boolean getBitValue(byte data, byte bit)
    {
        return ((data >> bit) & 1) != 0;
    }

    /** The four bytes of an int, most significant first. */
    public static ByteString intToBytes(int value)
    {
        return new ByteString(4).add(value >> 24).add(value >> 16).add(value >> 8).add(value);
    }

    /** The int held in four bytes starting at offset, most significant first. */
    public static int bytesToInt(byte[] bytes, int offset)
    {
        // Each byte is masked in shiftByte, so a negative low byte cannot fill the upper bits; the
        // sign comes only from the first byte.
        return shiftByte(bytes[offset], 3) | shiftByte(bytes[offset + 1], 2)
             | shiftByte(bytes[offset + 2], 1) | shiftByte(bytes[offset + 3], 0);
    }
}
