package onyx.cutters.graphtec;

/**
 * A number bounded by a minimum and maximum, with a spinner step. Setters for the bounds do not
 * recheck the current value.
 */
public class GraphtecSettingValue {
	
	private double value;

	private double minimum;
	
	private double maximum;
	
	private double step;
	
	public GraphtecSettingValue() {
		this(0, 0, 1, 1);
	}

	public GraphtecSettingValue(double value, double minimum, double maximum) {
		this(value, minimum, maximum, 1);
	}
	
	/**
	 * The constructors do not check that the value lies within the bounds.
	 */
	public GraphtecSettingValue(double value, double minimum, double maximum,
			double step) {
		this.value = value;
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}
	
	/**
	 * The bounds are inclusive; a value equal to the minimum or the maximum is accepted.
	 */
	public void setValue(double value) {
		if (value < minimum || value > maximum) {
			throw new IllegalArgumentException("The value must be between "+
					minimum+" and "+maximum+".");
		}
		this.value = value;
	}

	public GraphtecSettingValue(int value, int minimum, int maximum) {
		this(value, minimum, maximum, 1);
	}
	
	public GraphtecSettingValue(int value, int minimum, int maximum,
			int step) {
		this.value = value;
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}
	
	public void setValue(int value) {
		if (value < minimum || value > maximum) {
			throw new IllegalArgumentException("The value must be between "+
					minimum+" and "+maximum+".");
		}
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}

	/**
	 * @return the minimum
	 */
	public double getMinimum() {
		return minimum;
	}

	/**
	 * @param minimum the minimum to set
	 */
	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	/**
	 * @param minimum the minimum to set
	 */
	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}
	
	/**
	 * @return the maximum
	 */
	public double getMaximum() {
		return maximum;
	}

	/**
	 * @param maximum the maximum to set
	 */
	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	/**
	 * @param maximum the maximum to set
	 */
	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	/**
	 * @return the step
	 */
	public double getStep() {
		return step;
	}

	/**
	 * @param step the step to set
	 */
	public void setStep(double step) {
		this.step = step;
	}

	/**
	 * @param step the step to set
	 */
	public void setStep(int step) {
		this.step = step;
	}
	
}
