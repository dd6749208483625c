/*
 * Spinner model for InchEdit that holds the value, minimum, maximum and step as doubles, with the
 * value and bounds in inches. Its setters fire a change only when a field really changes, which
 * makes the owning InchEdit redisplay. setValue also clears the owner's null-display state. The
 * arrow steps read the owner's displayType, so one step is one displayed unit converted to inches,
 * and they clamp to the bounds.
 */
package onyx.framework.controls.spinners;

import javax.swing.AbstractSpinnerModel;

class InchEditModel extends AbstractSpinnerModel
{
	private double stepSize;
	private double value;
	private double minimum;
	private double maximum;

	// reference to the main spinner
	final InchEdit edit;

	public InchEditModel(InchEdit edit, double value, double minimum, double maximum, double stepSize) 
	{
		super();
		this.edit = edit;
		// Throws when value lies outside the range; a minimum above the maximum also throws, since
		// no value can lie between them.
		if ((minimum > value) || (value > maximum)) 
		{
			throw new IllegalArgumentException("(minimum <= value <= maximum) is false");
		}
		this.value= value;
		this.minimum= minimum;
		this.maximum= maximum;
		this.stepSize= stepSize;
	}    

	@Override
	public Number getValue() 
	{
		return value;
	}

	@Override
	public void setValue(Object value)
	{
		// Only Double is accepted; any other type, Integer included, is ignored without error.
		if ((value instanceof Double)) 
		{
			// Leaving null display always fires, even for an unchanged number, so the field shows
			// the number again.
			if(edit.isNullDisplay())
			{
				edit.setNullDisplay(false);
				this.value = (Double)((Double)value).doubleValue();
				fireStateChanged();
			}
			else if (this.value != ((Double)value).doubleValue())
			{
				this.value = (Double)((Double)value).doubleValue();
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
		// The value is not checked against a new bound here; InchEdit.setMaximum and setMinimum do
		// that clamping.
		if (this.maximum != maximum) 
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
		if (this.minimum != minimum) 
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
		if (this.stepSize != stepSize) 
		{
			this.stepSize = stepSize;
			fireStateChanged();
		}
	}

	/**
	 * Converts one display-unit step into inches before adding it. In centimetres a step of 1 adds
	 * 1/2.54 ≈ 0.3937 in, in metres 100/2.54 ≈ 39.37 in, in millimetres 1/25.4 ≈ 0.0394 in, and in
	 * feet 12 in.
	 */
	@Override
	public Object getNextValue() 
	{
		double value = getValue().doubleValue();
		double stepSize = getStepSize();
		// Starts as the current value, so a display type matching no branch steps by nothing.
		double nextValue = value;

		// process according to the unit
		if(edit.displayType == InchEdit.DISPLAY_TYPE.INCHES)
		{
			nextValue = new Double(value + stepSize);
		}
		else if(edit.displayType == InchEdit.DISPLAY_TYPE.FEET)
		{
			nextValue = new Double(value + (stepSize * 12));
		}
		else if(edit.displayType == InchEdit.DISPLAY_TYPE.CENTIMETERS)
		{
			nextValue = new Double(value + ((stepSize / 2.54)));
		}
		else if(edit.displayType == InchEdit.DISPLAY_TYPE.METERS)
		{
			nextValue = new Double(value + ((stepSize / 2.54) * 100));
		}
		else if(edit.displayType == InchEdit.DISPLAY_TYPE.MILLIMETERS)
		{
			nextValue = new Double(value + (((stepSize / 2.54) / 10)));
		}

		// check against max
		if (nextValue > getMaximum())
			nextValue = getMaximum();

		// At the maximum the same value comes back instead of null, so a spin leaves the value in
		// place.
		return nextValue;
	}

	/**
	 * Uses the same unit conversion as getNextValue, subtracted, and clamps to the minimum.
	 */
	@Override
	public Object getPreviousValue() 
	{
		double value = getValue().doubleValue();
		double stepSize = getStepSize();
		double prevValue = value;

		// process according to the unit
		if(edit.displayType == InchEdit.DISPLAY_TYPE.INCHES)
		{
			prevValue = new Double(value - stepSize);
		}
		else if(edit.displayType == InchEdit.DISPLAY_TYPE.FEET)
		{
			prevValue = new Double(value - (stepSize * 12));
		}
		else if(edit.displayType == InchEdit.DISPLAY_TYPE.CENTIMETERS)
		{
			prevValue = new Double(value - ((stepSize / 2.54)));
		}
		else if(edit.displayType == InchEdit.DISPLAY_TYPE.METERS)
		{
			prevValue = new Double(value - ((stepSize / 2.54) * 100));
		}
		else if(edit.displayType == InchEdit.DISPLAY_TYPE.MILLIMETERS)
		{
			prevValue = new Double(value - (((stepSize / 2.54) / 10)));
		}

		// check against min
		if (prevValue < getMinimum())
			prevValue = getMinimum();

		return prevValue;
	}
}
