package onyx.core.source.colormanagement.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class ContrastSliderChangedMessage extends Message {
	/** MessageType that means the contrast was adjusted */
	public static final MessageType MESSAGE_SLIDER_CHANGED = new MessageType(
			"onyx.core.source.sourcefilter.colorcorrection.ContrastSliderChangedMessage");

	/**
	 * Holds the raw slider position, unscaled.
	 */
	private int value;
	
	/**
	 * The constructor.
	 * 
	 * @param sliderValue
	 *            The new value of the slider.
	 */
	public ContrastSliderChangedMessage(int sliderValue) {
		super(MESSAGE_SLIDER_CHANGED);
		value = sliderValue;
	}
	
	public int getValue(){
		return value;
	}
}
