package onyx.framework.controls.spinners;

import javax.swing.AbstractSpinnerModel;

/**
 * Spinner model for IntegerEdit. This class doesn't do much but initialize values
 */
class IntegerEditModel extends AbstractSpinnerModel
{
	private int stepSize;
	private int value;
	private int minimum;
	private int maximum;

	// reference to the main spinner
	final IntegerEdit edit;

	/**
	 * If value does not fit the range then {@link IllegalArgumentException} is thrown
	 */
	public IntegerEditModel(IntegerEdit edit, int value, int minimum, int maximum, int iStepSize)
	{
		super();
		this.edit = edit;
		if (value < minimum || value > maximum)
		{
			throw new IllegalArgumentException("(minimum <= value <= maximum) is false");
		}
		this.value= value;
		this.minimum= minimum;
		this.maximum= maximum;
		this.stepSize= iStepSize;
	}

	@Override
	public Number getValue()
	{
		return value;
	}

	/**
	 * Accepts only Integer. Leaving the null display always fires, so the text is redrawn.
	 */
	@Override
	public void setValue(Object value)
	{
		if ((value instanceof Integer))
		{
			if(edit.isNullDisplay())
			{
				edit.setNullDisplay(false);
				this.value = (Integer)value;
				fireStateChanged();
			}
			else if (this.value != ((Integer)value).intValue())
			{
				this.value = (Integer)value;
				fireStateChanged();
			}
		}
	}

	/*TODO: Enforce that the following (methods) only have the effect of
	 changing minimum, maximum or stepSize respectively if the new
	 value satisfies minimum <= value <= maximum */

	public int getMaximum()
	{
		return maximum;
	}

	public void setMaximum(int maximum)
	{
		if (this.maximum != maximum)
		{
			this.maximum = maximum;
			fireStateChanged();
		}
	}

	public int getMinimum()
	{
		return minimum;
	}

	public void setMinimum(int minimum)
	{
		if (this.minimum != minimum)
		{
			this.minimum = minimum;
			fireStateChanged();
		}
	}

	public int getStepSize()
	{
		return stepSize;
	}

	public void setStepSize(int stepSize)
	{
		if (this.stepSize != stepSize)
		{
			this.stepSize = stepSize;
			fireStateChanged();
		}
	}

	/**
	 * Adds 1 regardless of stepSize and stops at the maximum.
	 */
	@Override
	public Object getNextValue()
	{
		int nextValue = getValue().intValue() + 1;
		if (nextValue > getMaximum())
			nextValue = getMaximum();

		// all ok
		return nextValue;
	}

	/**
	 * Subtracts 1 regardless of stepSize and stops at the minimum.
	 */
	@Override
	public Object getPreviousValue()
	{
		int prevValue = getValue().intValue() - 1;
		if (prevValue < getMinimum())
			prevValue = getMinimum();

		// all ok
		return prevValue;
	}
}
