/*
 * Describes one cutter model to the core cutter framework. The base class gets a fixed type key,
 * the model name comes from SummaCutter's string lookup, and port and group label are constants.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT750CutterType extends AbstractCutterType
{
	public SummaSignT750CutterType()
	{
		super("SUMMASIGN_T750");
	}
	
	public String getModelName()
	{
		return SummaCutter.getString("summasign_t750_modelname");
	}
	
	/**
	 * The cutter argument is ignored; each call returns a fresh constraints object.
	 */
	public CutterConstraints createCutterConstraints(String cutter)
	{
		return new SummaCutterConstraints();
	}

	public String getPShopID()
	{
		return "SummaSign Pro Series";
	}

	public int getPortNum()
	{
		return 9100;
	}

	/**
	 * Each call builds a new cutter bound to this type; only this and the T610 type pass 600 for
	 * the fifth argument rather than 1000.
	 */
	public ICutter createNewCutter(String name , File logcat)
	{
		return new SummaCutter(name, logcat, this, 600, 600, true, false);
	}
}
