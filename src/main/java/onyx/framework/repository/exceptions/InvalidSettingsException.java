package onyx.framework.repository.exceptions;

/**
 * Thrown when a settings file is missing or cannot be read.
 */
public class InvalidSettingsException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so methods that throw it need not declare it.
	 */
	public InvalidSettingsException(String message)
	{
		super(message);
	}
}
