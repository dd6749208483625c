package onyx.jnit;

/**
 * Thrown by native calls that fail; carries the native library's error code.
 */
public class NativeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * The native library's own code, kept beside the message for callers to test.
     */
    private final int errorCode;

    public NativeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
