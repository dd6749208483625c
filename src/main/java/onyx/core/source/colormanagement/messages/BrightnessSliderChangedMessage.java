package onyx.core.source.colormanagement.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class BrightnessSliderChangedMessage extends Message {
	/** MessageType that means light was adjusted */
	public static final MessageType MESSAGE_SLIDER_CHANGED = new MessageType(
			"onyx.core.source.sourcefilter.colorcorrection.BrightnessSliderChangedMessage");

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
	public BrightnessSliderChangedMessage(int sliderValue) {
		super(MESSAGE_SLIDER_CHANGED);
		value = sliderValue;
	}
	
	public int getValue(){
		return value;
	}
}
