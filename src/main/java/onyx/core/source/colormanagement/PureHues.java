/*
 * Holds one public flag per hue, each false on a new instance, which callers set directly. copy
 * returns a separate instance with the same thirteen values.
 */
package onyx.core.source.colormanagement;

/**
 * Which hues a colour profile keeps pure (printed with a single ink) when converting.
 */
public class PureHues
{
	public boolean red;
	public boolean green;
	public boolean blue;
	public boolean cyan;
	public boolean magenta;
	public boolean yellow;
	public boolean white;
	public boolean blackGray;
	public boolean blackOnly;
	public boolean hifiOrange;
	public boolean hifiRed;
	public boolean hifiGreen;
	public boolean hifiBlue;

	/**
	 * Each field is copied by hand, so a flag added to the class must also be added here or the
	 * copy will leave it false.
	 */
	public PureHues copy()
	{
		PureHues c = new PureHues();
		c.red = red;
		c.green = green;
		c.blue = blue;
		c.cyan = cyan;
		c.magenta = magenta;
		c.yellow = yellow;
		c.white = white;
		c.blackGray = blackGray;
		c.blackOnly = blackOnly;
		c.hifiOrange = hifiOrange;
		c.hifiRed = hifiRed;
		c.hifiGreen = hifiGreen;
		c.hifiBlue = hifiBlue;
		return c;
	}
}
