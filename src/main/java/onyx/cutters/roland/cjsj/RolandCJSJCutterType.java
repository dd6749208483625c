/*
 * Registers the Roland CJ/SC cutter family under the ID ROLAND_CJSJ with a fixed model name and
 * port 9100, and creates RolandCJSJCutter instances bound to this type.
 */
package onyx.cutters.roland.cjsj;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/**
 * Software object for the Roland CJ/SC series of cutters.
 */
public class RolandCJSJCutterType extends AbstractCutterType {

	public RolandCJSJCutterType(){
		super("ROLAND_CJSJ");
	}
	
	@Override
	public String getModelName() {
		return "Roland CJ & SC";
	}

	@Override
	public CutterConstraints createCutterConstraints(String settingName) {
		// The setting name is ignored, so every setting gets a new constraints object of the same
		// kind.
		return new RolandCJSJCutterConstraints();
	}

	@Override
	public String getPShopID() {
		return "Roland SC & CJ Print & Cut Devices";
	}

	@Override
	public int getPortNum() {
		return 9100;
	}

	@Override
	protected ICutter createNewCutter(String uniqueID, File storageDir) {
		return new RolandCJSJCutter(uniqueID,storageDir,this);
	}

}
