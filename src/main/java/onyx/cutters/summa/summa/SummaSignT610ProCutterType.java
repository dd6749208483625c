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

public class SummaSignT610ProCutterType extends AbstractCutterType
{
	public SummaSignT610ProCutterType()
	{
		super("SUMMASIGN_T610_PRO");
	}
	
	public String getModelName()
	{
		return SummaCutter.getString("summasign_t610pro_modelname");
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
	 * Each call builds a new cutter bound to this type, with the same fixed arguments as the T1600
	 * Pro and T750 Pro types.
	 */
	public ICutter createNewCutter(String name, File logcat)
	{
		return new SummaCutter(name, logcat, this, 600, 1000, true, false);
	}
}
