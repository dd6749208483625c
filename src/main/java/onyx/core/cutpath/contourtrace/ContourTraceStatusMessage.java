/*
 * Status message that holds the text given to its constructor and hands it back, unchanged, from
 * getStatusMessage; a null message is stored and returned as null.
 */
package onyx.core.cutpath.contourtrace;

import onyx.framework.activeobject.IStatusMessage;

public class ContourTraceStatusMessage implements IStatusMessage {

	private String message;
	
	public ContourTraceStatusMessage(String message)
	{
		this.message = message;
	}
	
	@Override
	public String getStatusMessage() {
		
		return message;
	}

}
