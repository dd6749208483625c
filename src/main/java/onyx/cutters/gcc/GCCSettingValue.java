/*
 * Holds one integer setting together with its allowed range and a step size. Only setValue checks
 * the range, so the constructors and the minimum and maximum setters can leave the stored value
 * outside it.
 */
package onyx.cutters.gcc;

public class GCCSettingValue
{
	// Constructors
	public GCCSettingValue()
	{
		this(0,0,1,1);
	}
	public GCCSettingValue(int initValue, int minimum, int maximum) {
		this(initValue,minimum,maximum,1);
	}
	public GCCSettingValue(int initValue, int minimum, int maximum, int step) 
	{
		this.value = initValue;
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}
	
	// Fields
	private int value,minimum,maximum,step;
	
	// Methods
	public void setValue(int value) 
	{
		// Both bounds are inclusive. A value outside them throws and leaves the current value
		// unchanged.
		if(value >= minimum && value <= maximum) {
			this.value = value;
		} else {
			throw new IllegalArgumentException("The value must be between " + minimum + " and " + maximum + ".");
		}
	}
	public int getValue() {
		return value;
	}
	public int getMinimum() {
		return minimum;
	}
	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}
	public int getMaximum() {
		return maximum;
	}
	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}

}
