/*
 * Defines the Roland GR cutter type with ID "ROLAND_GR": it gives its model name, builds
 * RolandGRCutterConstraints whatever printer name is passed, creates RolandGRCutter instances and
 * reports port 9100.
 */
package onyx.cutters.roland.gr;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class RolandGRCutterType extends AbstractCutterType 
{

	public RolandGRCutterType() {
		super("ROLAND_GR");
	}
	
	/** Return the model name associated with this model */
	public String getModelName() {
		return "Roland GR Cutter";
	}
	
	public CutterConstraints createCutterConstraints(String posPrinterName) {
		return new RolandGRCutterConstraints();
	}
	
	public String getPShopID() {
		return "Roland GR Cutter";
	}
	
	@Override
	protected ICutter createNewCutter(String name, File modelDir) {
		return new RolandGRCutter(name, modelDir, this);
	}

	@Override
	public int getPortNum() {
		return 9100;
	}
}
