package onyx.core.colorprocess.exceptions;

import onyx.core.colorprocess.CMSStatus;

/**
 * A colour process (profiling, swatch or table work) that did not succeed; getType tells why
 * (CANCEL when the user cancelled, ERROR for a failure described by the message).
 */
public class ColorProcessException extends Exception
{
	private final CMSStatus type;

	public ColorProcessException(CMSStatus type)
	{
		// The status's message becomes the exception message.
		super(type.getMessage());
		this.type = type;
	}

	public ColorProcessException(String message)
	{
		super(message);
		// A plain message always means ERROR, never CANCEL.
		this.type = CMSStatus.ERROR;
	}

	public CMSStatus getType()
	{
		return type;
	}
}
