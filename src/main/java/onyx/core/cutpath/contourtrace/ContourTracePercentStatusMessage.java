/*
 * Progress status message whose text is always the fixed label "Percentage", with the numeric
 * value read separately through getPercent.
 */
package onyx.core.cutpath.contourtrace;

public class ContourTracePercentStatusMessage extends ContourTraceStatusMessage
{
	private final double percent;

	public ContourTracePercentStatusMessage(double percent)
	{
		super("Percentage");
		this.percent = percent;
	}
	
	public double getPercent()
	{
		return percent;
	}
}
