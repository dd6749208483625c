package onyx.repository.exceptions;

/**
 * Thrown when the lock of a repository cannot be taken or released.
 */
public class LockFailureException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public LockFailureException(String message)
	{
		super(message);
	}
}
