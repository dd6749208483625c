package onyx.framework.ui;

/**
 * A zoom (scale) factor; 1 is actual size. The range getMin..getMax is the one the previews
 * allow (as in the cut server's preview).
 */
public class Zoom
{
	/**
	 * These bounds are only reported; neither the constructors nor setValue keep the value inside
	 * them.
	 */
	private static final double MIN = 0.01;
	private static final double MAX = 16.0;

	private double value;

	public Zoom()
	{
		this(1.0);
	}

	public Zoom(double value)
	{
		this.value = value;
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	public double getMin()
	{
		return MIN;
	}

	public double getMax()
	{
		return MAX;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
