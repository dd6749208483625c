package onyx.framework.controls.cache;

/**
 * A cache entry could not be stored, read or removed.
 */
@SuppressWarnings("serial")
public class PersistenceException extends RuntimeException
{
    /**
     * Unchecked, so callers are not forced to catch it.
     */
    public PersistenceException(String message)
    {
        super(message);
    }

    public PersistenceException(Throwable cause)
    {
        super(cause);
    }
}
