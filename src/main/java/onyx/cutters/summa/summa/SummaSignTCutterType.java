/*
 * Describes one cutter model to the core cutter framework. Unlike the other types here, its group
 * label has no "Pro".
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignTCutterType extends AbstractCutterType
{
	public SummaSignTCutterType()
	{
		super("SUMMA_SIGN_T");
	}

	public String getModelName()
	{
		return SummaCutter.getString("summasign_t_modelname");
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
		return "SummaSign Series";
	}

	public int getPortNum()
	{
		return 9100;
	}

	/**
	 * This is the only type here that passes true as the last cutter argument.
	 */
	public ICutter createNewCutter(String name , File logcat)
	{
		return new SummaCutter(name, logcat, this, 600, 1000, true, true);
	}
}
