/*
 * Holds the 4-byte header that opens a key memory image: a magic byte, a version byte and a
 * two-byte index size converted through KeyUtils. decode and encode mirror each other over those
 * four bytes, and KeyIndex and KeyMemory read this header first to learn how many index bytes
 * follow it.
 */
package onyx.security.provider.haspsrm;

import java.util.Arrays;

public class Header implements KeyValue{
    private byte magic;
    private byte version;
    private short indexSize;

    public Header(byte[] headerData) {
        decode(headerData);
    }

    public Header(byte magic, byte version, short indexSize) {
        this.magic = magic;
        this.version = version;
        this.indexSize = indexSize;
    }

    public short getIndexSize() {
        return indexSize;
    }

    public byte getVersion() {
        return version;
    }

    public byte getMagic() {
        return magic;
    }

    @Override
    public void decode(byte[] headerData) {
        // Input of any other length is ignored, so the fields keep their previous values, or zero
        // when called from the byte constructor.
        if (headerData.length != 4)
            return;

        magic = headerData[0];
        version = headerData[1];
        indexSize = KeyUtils.getShort(Arrays.copyOfRange(headerData, 2, 4));
    }

    @Override
    public byte[] encode() {
        byte[] header = new byte[4];
        header[0] = magic;
        header[1] = version;
        byte[] indexSizeBytes = KeyUtils.getBytes(indexSize);
        header[2] = indexSizeBytes[0];
        header[3] = indexSizeBytes[1];
        return header;
    }

    /**
     * Only indexSize feeds the hash, which stays consistent with equals because equal headers
     * always share indexSize.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + indexSize;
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
        Header other = (Header) obj;
        if (magic != other.magic) {
            return false;
        }
        if (indexSize != other.indexSize) {
            return false;
        }
        if (version != other.version) {
            return false;
        }
        return true;
    }

    @Override
    public int getSize() {
        return 4;
    }
}
