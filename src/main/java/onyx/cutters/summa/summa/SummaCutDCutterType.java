/*
 * Describes a Summa cutter model to the framework under the id SUMMACUT_D. It reports the
 * "SummaCut Series" id from getPShopID and port 9100, returns a new SummaCutterConstraints on each
 * call, and builds SummaCutter instances with this model's limits.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaCutDCutterType extends AbstractCutterType {

    public SummaCutDCutterType() {
        super("SUMMACUT_D");
    }
    
    public String getModelName() {
        return SummaCutter.getString("summacut_d_modelname");
    }
    
    public CutterConstraints createCutterConstraints(String cutterDriver) {
        return new SummaCutterConstraints();
    }
    

	public String getPShopID() {
    	return "SummaCut Series";	
    }
 
	@Override
	public int getPortNum() {
		return 9100;
	}
     
    @Override
    public ICutter createNewCutter(String cutterDriver, File cutterStore) {		
		// Max pressure is 400 and max speed is 800. The two false flags give the drag-knife tool
		// set and no cut-off media support in job settings.
		return new SummaCutter(cutterDriver, cutterStore, this, 400, 800, false, false);
	}	
}
