/*
 * Describes a Summa cutter model to the framework under the id SUMMA_S_CLASS_T120, with its name
 * taken from the sclass_t120_modelname resource. It returns a new SummaCutterConstraints on each
 * call, reports port 9100, and builds SummaCutter instances with this model's limits.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SClassT160CutterType extends AbstractCutterType {

	public SClassT160CutterType() {
        super("SUMMA_S_CLASS_T120");
	}
	
	public String getModelName() {
        return SummaCutter.getString("sclass_t120_modelname");
	}

	public CutterConstraints createCutterConstraints(String cutterDriver) {
		return new SummaCutterConstraints();
	}
	
	@Override
	public String getPShopID() {
		return "SummaSign Pro Series";
	}
	
	@Override
	public int getPortNum() {
		return 9100;
	}

	@Override
	public ICutter createNewCutter(String cutterDriver, File cutterStore) {
		
		// The first true selects the tangential-knife tool set, and the second true passes cut-off
		// media support to each new job setting.
		return new SummaCutter(cutterDriver, cutterStore, this, 600, 1000, true, true); // 600 is the max pressure, and 1000 is the max speed
	}

}
