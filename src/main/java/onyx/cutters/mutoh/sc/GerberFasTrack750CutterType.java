/*
 * Supplies one cutter model type: a fixed key, a display name, a fixed identifier and port, and
 * factories that build SC series cutters and constraints.
 */
package onyx.cutters.mutoh.sc;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class GerberFasTrack750CutterType extends AbstractCutterType {

    public GerberFasTrack750CutterType() {
        super("GERBER_FASTRACK_750");
    }

    public String getModelName() {
        return "Gerber FasTrack 750";
    }

    /**
     * The name argument is not used; a new default constraints object is returned on every call.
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
