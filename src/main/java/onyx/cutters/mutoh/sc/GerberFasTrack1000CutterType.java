/*
 * Defines one cutter model type under a fixed key, returning a fixed display name, identifier
 * string and port number, and building its cutters and constraints from the shared SC series
 * classes.
 */
package onyx.cutters.mutoh.sc;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class GerberFasTrack1000CutterType extends AbstractCutterType {

    public GerberFasTrack1000CutterType() {
        super("GERBER_FASTRACK_1000");
    }

    public String getModelName() {
        return "Gerber FasTrack 1000";
    }

    /**
     * The name argument is not read; each call returns a new default constraints object.
     */
    public CutterConstraints createCutterConstraints(String name) {
        return new SCSeriesCutterConstraints();
    }

    public String getPShopID() {
        return "Mutoh Ultima";
    }

    public int getPortNum() {
        return 10001;
    }

    protected ICutter createNewCutter(String name, File baseConfig) {
        return new SCSeriesCutter(name, baseConfig, this);
    }

}
