package onyx.cutters.datagraph;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

/**
 * This class stores information about the Allen Datagraph.
 * 
 */
public class DatagraphCutterType extends AbstractCutterType {

    public DatagraphCutterType() {
        super("ALLEN_DATAGRAPH");

    }

    /**
     * A string that describes the cutter type in plain English.
     * This string may be displayed to the end user.
     *
     * @return A descriptive string
     */
    public String getModelName() {
        // The display name comes from the localized resource strings.
        return DatagraphCutter.getString("allen_datagraph_type");
    }

    /**
     * A DatagraphCutterConstraints object
     */
    public CutterConstraints createCutterConstraints(String portName) {
        return new DatagraphCutterConstraints();
    }

    /**
     * A String that uniquely identifies the Datagraph cutter
     * @return the identifier
     */
    public String getPShopID() {
            // Fixed identifier string; changing it changes how this cutter type is matched.
            return "Allen DataGraph Cutter";
    }

    protected ICutter createNewCutter(String toolName, File settingsDir) {
        return new DatagraphCutter(toolName, settingsDir, this);
    }
}
