/*
 * Describes this plotter model to the framework. It supplies the identifier passed to the
 * superclass, a localized model name, constraints, a group ID and a port number, and it creates
 * P2C1600Cutter instances tied back to this type.
 */
package onyx.cutters.summa.gerber;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.P2CCutterConstraints;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("cutters/summa/gerber")
public class P2C1600CutterType extends AbstractCutterType {

	public P2C1600CutterType() {
		super("GERBER_P2C_1600");
	}
	
	@Override
	public String getModelName() {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), "P2C1600_modelname");
	}

	@Override
	public CutterConstraints createCutterConstraints(String storeName) {
		return new P2CCutterConstraints();
	}

	@Override
	public String getPShopID() {
		return "Gerber P2C Plotters";
	}
	
	@Override
	public int getPortNum() {
		return 9100;
	}

	@Override
	public ICutter createNewCutter(String desc, File store) {
		// Passing this makes the new cutter's cutterType refer to this type object.
		return new P2C1600Cutter(desc, store, this);
	}

}
