/*
 * Describes the Summa F Series cutter type to the framework, with its fixed identifier, model and
 * lookup names, port number and constraints, and builds new SummaFCutter instances tied back to
 * this type.
 */
package onyx.cutters.summa.summa_f;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaFCutterConstraints;

/**
 * The cutter type for Summa F Series cutters.
 */
public class SummaFCutterType extends AbstractCutterType
{
	/**
	 * Construct the basic type
	 */
	public SummaFCutterType()
	{
		super("SUMMA_F");
	}

	@Override
	public String getModelName()
	{return "Summa F Series";}

	/**
	 * The port name is ignored, so every port gets the same constraint flags.
	 */
	@Override
	public CutterConstraints createCutterConstraints(String portName)
	{return new SummaFCutterConstraints(false, true);}

	@Override
	public String getPShopID()
	{return "Summa F Series";}

	@Override
	public int getPortNum()
	{return 9100;}

	@Override
	protected ICutter createNewCutter(String printerName, File cacheDir)
	{return new SummaFCutter(printerName, cacheDir, this);};
}
