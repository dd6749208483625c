/*
 * Describes one Summa cutter model to the framework under the id SUMMA_S140_T. It looks up its
 * localized model name through SummaCutter.getString, returns a new SummaCutterConstraints on each
 * call, and builds SummaCutter instances with this model's limits.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaS140TCutterType extends AbstractCutterType {

	public SummaS140TCutterType() {
        super("SUMMA_S140_T");
	}
	
	public String getModelName() {
        return SummaCutter.getString("summa_s140_t_modelname");
	}

	public CutterConstraints createCutterConstraints(String cutterDriver) {
		return new SummaCutterConstraints();
	}
	
	@Override
	public String getPShopID() {
		return "SummaSign Pro Series";
	}
	
	@Override
	public ICutter createNewCutter(String cutterDriver, File cutterStore) {
		// The first true selects the tangential-knife tool set, and the second true passes cut-off
		// media support to each new job setting.
		return new SummaCutter(cutterDriver, cutterStore, this, 600, 1000, true, true); // 600 is the max pressure, and 1000 is the max speed
	}
}
