/*
 * Status report an edge detector sends to its worker, pairing a free-text message with a FAILED,
 * SUCCESS or OTHER status.
 */
package onyx.core.cutpath.edgedetection;

import onyx.framework.activeobject.IStatusMessage;

public class EdgeDetectorStatusMessage implements IStatusMessage
{
	public enum Status
	{
		FAILED,
		SUCCESS,
		OTHER
	}

	String message;
	Status status;
	
	public EdgeDetectorStatusMessage(String message, Status status)
	{
		this.message = message;
		this.status = status;
	}
	
	
	
	/**
	 * The message-only form sets the status to OTHER.
	 */
	public EdgeDetectorStatusMessage(String message)
	{
		this(message, Status.OTHER);
	}

	@Override
	public String getStatusMessage()
	{
		return message;
	}
	
	public Status getStatus()
	{
		return status;
	}

}
