/*
 * Describes one cutter model to the framework. The identifier goes to the superclass, and the
 * overrides return fixed names, a fixed port number and new constraints objects.
 */
package onyx.cutters.mimaki;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class MimakiCJV300CutterType extends AbstractCutterType 
{
	public MimakiCJV300CutterType() 
	{
		super("MIMAKI_CJV300");
	}
	
	//methods

	@Override
	public String getModelName() 
	{
		return "Mimaki CJV150/300";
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
		// Each new cutter is given this type object as its cutter type, with the name and store
		// location passed through unchanged.
		return new MimakiCJV300Cutter(xCutterName, xStoreLocation, this);
	}

}
