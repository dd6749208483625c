package onyx.framework.activeobject;

import net.jcip.annotations.GuardedBy;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

/**
 * The BarrierResponse class triggers a response once an expected
 * number of responses has been received
 */
public class BarrierResponse implements IResponse {
	
	private final IResponse response;
	private String name;
	@GuardedBy("this") private int currentCount;
	private final int expectedCount;
	@GuardedBy("this") private boolean cancel;
	
	/**
	 * 
	 * @param response - response to send after the barrier breaks
	 * @param expectedCount - the number of times you expect
	 * 		to receive an IResponse before sending your own
	 */
	public BarrierResponse(final IResponse response, final int expectedCount){
		this.response = response;
		this.expectedCount = expectedCount;
		name = "BarrierResponse";
		// Counting starts at zero; with an expectedCount of zero or less the wrapped response
		// never fires.
		currentCount = 0;
		cancel = false;
		if(OnyxApp.debugMode()){
			ErrorLog.getInstance().logVerbose("Setting up BarrierResponse: ExpectedCount [" + this.expectedCount + "]");
		}
	}
	
	/**
	 * 
	 * @param name - used when issuing debugging logs
	 * @param response - response to send after the barrier breaks
	 * @param expectedCount - the number of times you expect
	 * 		to receive an IResponse before sending your own
	 */
	public BarrierResponse(final String name, final IResponse response, final int expectedCount){
		this(response, expectedCount);
		// A null name keeps the default so log lines always have a label.
		if(name != null){
			this.name = name;
		}
	}

	/**
	 * Every time this is called, a mark is pushed
	 * When the mark count reaches the threshold, the response to the constructor is triggered
	 */
	@Override
	public synchronized void respond() {
		if(cancel){
			return;
		}
		currentCount++;
		if(OnyxApp.debugMode()){
			ErrorLog.getInstance().logVerbose(name+ ": received response [" + currentCount + "/" + expectedCount + "].");
		}
		// Equality, not at-least, so the response fires once; calls past the threshold only raise
		// the count.
		if(currentCount == expectedCount && response != null){
			if(OnyxApp.debugMode()){
				ErrorLog.getInstance().logVerbose(name + ": reached expected count.  Triggering Response.");
			}
			response.respond();
		}
	}
	
	/**
	 * Once set, later responds are ignored and the count stops; there is no way to reset it.
	 */
	public synchronized void cancel() {
		cancel = true;
	}
}
