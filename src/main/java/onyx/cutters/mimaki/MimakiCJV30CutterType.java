/*
 * Describes one cutter model to the framework. The identifier goes to the superclass, and the
 * overrides return fixed names, a fixed port number and new constraints objects.
 */
package onyx.cutters.mimaki;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class MimakiCJV30CutterType extends AbstractCutterType 
{
	public MimakiCJV30CutterType() 
	{
		super("MIMAKI_CJV30");
	}
	
	//methods

	@Override
	public String getModelName() 
	{
		return "Mimaki CJV30";
	}
	
	
	
	@Override
	public CutterConstraints createCutterConstraints(String cutterModel) 
	{
		// The cutterModel argument is ignored, and each call returns a new constraints object.
		return new MimakiCutterConstraints();
	}

	@Override
	public String getPShopID() {
		return "Mimaki Cutter";
	}

	@Override
	public int getPortNum() {
		return 9100;
	}

	@Override
	protected ICutter createNewCutter(String xCutterName, File xStoreLocation) 
	{
		// The cutter class built here is the one in MimakiCJVCutter.java, not the 300 one. It is
		// given this type object as its cutter type.
		return new MimakiCJVCutter(xCutterName, xStoreLocation, this);
	}

}
