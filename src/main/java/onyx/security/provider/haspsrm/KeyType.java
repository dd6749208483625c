/*
 * Maps each key kind to its memory size in bytes for KeyMemory.
 */
package onyx.security.provider.haspsrm;

public enum KeyType {
    RO(2048), RW(4096);

    private int memorySize;

    KeyType(int memorySize) {
        this.memorySize = memorySize;
    }

    public int getSize() {
        return memorySize;
    }
}
