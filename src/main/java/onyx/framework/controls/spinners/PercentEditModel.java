/*
 * Spinner model that holds a double fraction together with its bounds and a step size. It fires
 * change events only when a field actually changes, and the arrow steps are clamped to the bounds.
 */
package onyx.framework.controls.spinners;

import javax.swing.AbstractSpinnerModel;

@SuppressWarnings("serial")
class PercentEditModel extends AbstractSpinnerModel
{
	private double value;
	private double minimum;
	private double maximum;
	private double stepSize;
	
	final PercentEdit percentEdit;
	
	/**
	 * Spinner model that uses double values for percentages
	 */
	public PercentEditModel(PercentEdit percentEdit, double value, double minimum, double maximum, double stepSize)
	{
		super();
		
		this.percentEdit = percentEdit;
		
		// Only the value is checked against the bounds; the step size is taken as given.
		if(value < minimum || value > maximum)
		{
			throw new IllegalArgumentException("(minimum <= value <= maximum) is false");
		}
		
		this.value = value;
		this.minimum = minimum;
		this.maximum = maximum;
		this.stepSize = stepSize;
	}
	
	@Override
	public Number getValue()
	{
		return value;
	}
	
	@Override
	public void setValue(Object x)
	{
		// Values other than Double are ignored. Leaving null display always fires an event, even
		// for the same number, so listeners hear of the switch.
		if(x instanceof Double)
		{
			if(percentEdit.isNullDisplay())
			{
				percentEdit.setNullDisplay(false);
				value = (Double)x;
				fireStateChanged();
			}
			else if(value != ((Double)x).doubleValue())
			{
				value = (Double)x;
				fireStateChanged();
			}
		}
	}
	
	public double getMaximum()
	{
		return maximum;
	}
	
	public void setMaximum(double maximum)
	{
		if(this.maximum != maximum)
		{
			this.maximum = maximum;
			fireStateChanged();
		}
	}
	
	public double getMinimum()
	{
		return minimum;
	}
	
	public void setMinimum(double minimum)
	{
		if(this.minimum != minimum)
		{
			this.minimum = minimum;
			fireStateChanged();
		}
	}
	
	public double getStepSize()
	{
		return stepSize;
	}
	
	public void setStepSize(double stepSize)
	{
		if(this.stepSize != stepSize)
		{
			this.stepSize = stepSize;
			fireStateChanged();
		}
	}
	
	@Override
	public Object getNextValue()
	{
		// At the top the maximum itself is returned: with a maximum of 1.0, 0.995 + 0.01 gives
		// 1.0, so the arrow stops instead of going past it.
		double result = (getValue().doubleValue() + getStepSize());
		if(result > getMaximum())
			result = getMaximum();
		
		return result;
	}
	
	@Override
	public Object getPreviousValue()
	{
		// Mirrors getNextValue, stopping at the minimum.
		double result = (getValue().doubleValue() - getStepSize());
		if(result < getMinimum())
			result = getMinimum();
		
		return result;
	}
}
