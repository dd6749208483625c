/*
 * Describes the Mutoh ValueCut model to the cutter framework: fixed identifier, display strings
 * and port number, plus factories for its constraints and cutters.
 */
package onyx.cutters.mutohscpro;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class ValueCutCutterType extends AbstractCutterType
{
	public ValueCutCutterType()
	{
		super("MUTOH_VALUECUT");
	}

	public String getModelName()
	{
		return("Mutoh ValueCut");
	}

	public CutterConstraints createCutterConstraints(String name)
	{
		return(new MutohValueCutCutterConstraints());
	}

	public String getPShopID()
	{
		return("Mutoh ValueCut");
	}

	public int getPortNum()
	{
		return 10001;
	}

	/**
	 * Each call builds a new ValueCutCutter tied to this type.
	 */
	protected ICutter createNewCutter(String innerName, File outerName)
	{
		return new ValueCutCutter(innerName, outerName, this);
	}
}
