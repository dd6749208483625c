package onyx.core.colorprocess;

/**
 * Result codes of the colour engine (jcolorprocess). The native calls answer an int code, which
 * getType turns into one of these; a code the engine does not document here counts as ERROR.
 */
public enum CMSStatus
{
	/** The call succeeded. */
	OK(0, "OK"),
	/** The call succeeded and the swatch must be printed (again). */
	OKPRINT(1, "OK, print"),
	/** The user cancelled. */
	CANCEL(2, "Cancelled"),
	/** The call failed. */
	ERROR(3, "Colour process failed"),
	/** The colour engine library is not loaded. */
	NODLL(-1, "The colour engine is not available");

	private final int code;
	private final String message;

	private CMSStatus(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	/**
	 * Returns the status for a code answered by the colour engine.
	 */
	public static CMSStatus getType(int code)
	{
		// The codes are unique, so the first match is the only one; e.g. getType(1) gives OKPRINT
		// and getType(-1) gives NODLL.
		for (CMSStatus status : values())
		{
			if (status.code == code)
			{
				return status;
			}
		}
		// Any other code, e.g. 7 or -2, gives ERROR, never null.
		return ERROR;
	}

	public String getMessage()
	{
		return message;
	}
}
