package onyx.framework.jni.exceptions;

/**
 * Thrown by the native licence calls when the key cannot answer; carries the licence library's
 * error code.
 */
public class SecurityException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    /**
     * Unchecked, so the native calls need not declare it. It shares its simple name with
     * java.lang.SecurityException.
     */
    public SecurityException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
