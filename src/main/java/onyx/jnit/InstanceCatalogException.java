/*
 * A checked exception that callers must catch or declare, carrying a message, a wrapped cause, or
 * both.
 */
package onyx.jnit;

public class InstanceCatalogException extends Exception {

    public InstanceCatalogException(String message) {
        super(message);
    }

    public InstanceCatalogException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message becomes the cause's toString(), or null when the cause is
     * null.
     */
    public InstanceCatalogException(Throwable cause) {
        super(cause);
    }

}
