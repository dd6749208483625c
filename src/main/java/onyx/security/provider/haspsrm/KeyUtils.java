package onyx.security.provider.haspsrm;

/**
 * Byte helpers for the key memory. Numbers are stored high byte first, as MemoryLocation
 * stores its size and offset.
 */
public class KeyUtils {

    private KeyUtils() {
    }

    /** @return the short held in the first two bytes */
    public static short getShort(byte[] data) {
        // High byte first. For example {0x01, 0x02} gives 258, and {0xFF, 0xFE} gives -2 because
        // the cast keeps the sign. data needs at least two bytes.
        return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
    }

    /** @return the two bytes of the short */
    public static byte[] getBytes(short value) {
        // The inverse of getShort, so 258 gives {0x01, 0x02}.
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    /** @return the int held in the first four bytes */
    public static int getInteger(byte[] data) {
        // High byte first, so {0, 0, 1, 0} gives 256. data needs at least four bytes.
        return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }

    /** Copies length bytes of src (from srcPos) into dest (at destPos). */
    public static void copyArray(byte[] dest, int destPos, byte[] src, int srcPos, int length) {
        // The destination comes first here, unlike the argument order of System.arraycopy.
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
