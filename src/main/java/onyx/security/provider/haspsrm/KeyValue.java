package onyx.security.provider.haspsrm;

/**
 * A value stored in the key's memory, encoded to and decoded from its bytes.
 */
public interface KeyValue {

    /** @return the encoded bytes */
    byte[] encode();

    /** Reads the value from its encoded bytes. */
    void decode(byte[] data);

    /** @return the number of bytes the encoded value takes */
    int getSize();
}
