/*
 * Stand-in for the key device's Java API (package Aladdin), which no registry serves. The device
 * is not rebuilt: this stand-in finds no key. Every login fails with HASP_HASP_NOT_FOUND and
 * every query returns nothing.
 */
package Aladdin;

/**
 * A session on one feature of a key.
 */
public class Hasp {

    public static final String HASP_KEYINFO = "<haspformat root=\"hasp_info\"><hasp><attribute name=\"id\" /><attribute name=\"type\" /></hasp></haspformat>";
    public static final String HASP_SESSIONINFO = "<haspformat root=\"hasp_info\"><feature><attribute name=\"id\" /></feature></haspformat>";

    private int lastError = HaspStatus.HASP_STATUS_OK;

    /** Opens no session: there is no key to open it on. */
    public Hasp(long featureId) {
    }

    /** No key is found: the login fails. */
    public boolean loginScope(String scope, String vendorCode) {
        // Scope and vendor code go unread here, where the real API hands them to the key's
        // runtime.
        lastError = HaspStatus.HASP_HASP_NOT_FOUND;
        return false;
    }

    public boolean logout() {
        lastError = HaspStatus.HASP_HASP_NOT_FOUND;
        return false;
    }

    /** @return null: no key answers */
    public String getInfo(String scope, String format, String vendorCode) {
        lastError = HaspStatus.HASP_HASP_NOT_FOUND;
        return null;
    }

    /** @return null: no session is open */
    public String getSessionInfo(String format) {
        lastError = HaspStatus.HASP_HASP_NOT_FOUND;
        return null;
    }

    /** Reads nothing: the buffer stays as it is. */
    public boolean read(long fileId, int offset, int length, byte[] buffer) {
        lastError = HaspStatus.HASP_HASP_NOT_FOUND;
        return false;
    }

    /** Encrypts nothing: no key holds the feature's key. */
    public boolean encrypt(byte[] buffer, int length) {
        lastError = HaspStatus.HASP_HASP_NOT_FOUND;
        return false;
    }

    /** Decrypts nothing: no key holds the feature's key. */
    public boolean decrypt(byte[] buffer, int length) {
        lastError = HaspStatus.HASP_HASP_NOT_FOUND;
        return false;
    }

    /** @return 0: no memory file */
    public int getSize(long fileId) {
        lastError = HaspStatus.HASP_HASP_NOT_FOUND;
        return 0;
    }

    /** @return null: no key clock */
    public HaspTime getRealTimeClock() {
        lastError = HaspStatus.HASP_HASP_NOT_FOUND;
        return null;
    }

    public int getLastError() {
        return lastError;
    }
}
