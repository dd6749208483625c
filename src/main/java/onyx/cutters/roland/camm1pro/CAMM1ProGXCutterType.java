package onyx.cutters.roland.camm1pro;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/**
 * CAMM1 Pro GX Cutter Type
 */

public class CAMM1ProGXCutterType extends AbstractCutterType
{
	public CAMM1ProGXCutterType()
	{
		super("ROLAND_CAMM1_PRO_GX");
	}
	
	/**
	 * This method returns the model of the cutter--does not provide any other information 
	 */
	@Override
	public String getModelName()
	{
		return "Roland CAMM-1 Pro GX Cutter";
	}

	@Override
	public CutterConstraints createCutterConstraints(String fileName)
	{
		// A new constraints object is returned on every call. fileName is not used.
		CutterConstraints constraints = new CAMM1GXCutterConstraints();
		return constraints;
	}

	@Override
	public String getPShopID()
	{
		return "Roland Camm-1 Gx Cutter";
	}
	
	/*
	 * Default port number for the CAMM1 ProGX cutter  
	 */
	@Override
	public int getPortNum() 
	{
		return 9100;
	}

	@Override
	protected ICutter createNewCutter(String cutterFile, File nativeFile)
	{
		return new CAMM1ProGXCutter(cutterFile, nativeFile, this);
	}
}
