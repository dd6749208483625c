/*
 * Describes one Summa cutter model to the framework under the id SUMMA_S_CLASS_D75. It looks up
 * its localized model name through SummaCutter.getString, returns a new SummaCutterConstraints on
 * each call, reports port 9100, and builds SummaCutter instances that carry this model's limits.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SClassD75CutterType extends AbstractCutterType {

	public SClassD75CutterType() {
        super("SUMMA_S_CLASS_D75");
	}
	
	public String getModelName() {
        return SummaCutter.getString("sclass_d75_modelname");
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
		
		// The first false selects the drag-knife tool set, and the final true passes cut-off media
		// support to each new job setting.
		return new SummaCutter(cutterDriver, cutterStore, this, 400, 1000, false, true); // 400 is the max pressure, and 1000 is the max speed
	}
}
