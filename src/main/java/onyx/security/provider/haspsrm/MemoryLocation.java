/*
 * Packs a value's size and offset in key memory into three bytes of 12 bits each: size takes the
 * first byte and the top half of the second, and offset takes the low half of the second and the
 * third. KeyMemory also uses the offset field to hold a one-byte value directly.
 */
package onyx.security.provider.haspsrm;

public class MemoryLocation implements KeyValue {
    private int dataSize;
    private int offset;

    public MemoryLocation(int dataSize, int offset) {
        this.dataSize = dataSize;
        this.offset = offset;
    }

    public MemoryLocation(byte[] location) {
        decode(location);
    }

    public int getOffset() {
        return offset;
    }

    public int getDataSize() {
        return dataSize;
    }

    @Override
    public int getSize() {
        return 3;
    }

    /**
     * For example, size 20 and offset 300 encode as 0x01, 0x41, 0x2C; values above 4095 lose their
     * high bits.
     */
    @Override
    public byte[] encode() {
        byte[] location = new byte[getSize()];
        location[0] = (byte)((dataSize >> 4) & 0xFF);
        location[1] = (byte) ((dataSize << 4) & 0xF0);
        location[1] |= (byte) ((offset >> 8) & 0x0F);
        location[2] = (byte) (offset & 0xFF);
        return location;
    }

    /**
     * Reverses encode, masking each byte to stop sign extension, so both results fall in 0 to
     * 4095.
     */
    @Override
    public void decode(byte[] location) {
        dataSize = (location[0] & 0xFF) << 4;
        dataSize |= (location[1] & 0xF0) >> 4;
        offset = (location[1] & 0x0F) << 8;
        offset |= location[2] & 0xFF;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + offset;
        result = prime * result + dataSize;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MemoryLocation other = (MemoryLocation) obj;
        if (offset != other.offset) {
            return false;
        }
        if (dataSize != other.dataSize) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MemoryLocation[");
        builder.append("dataSize: ");
        builder.append(dataSize);
        builder.append(",");
        builder.append("offset: ");
        builder.append(offset);
        builder.append("]");
        return builder.toString();
    }
}
