/*
 * Status message that carries a progress percentage, always with the text "PercentageStatus" and
 * status OTHER.
 */
package onyx.core.cutpath.edgedetection;

public class EdgeDetectorPercentageStatusMessage extends EdgeDetectorStatusMessage
{
	double percent;
	
	public EdgeDetectorPercentageStatusMessage(double percent)
	{
		super("PercentageStatus");
		this.percent = percent;
	}
	
	public double getPercent()
	{
		return percent;
	}

}
