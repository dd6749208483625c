/*
 * Registers this cutter model under one model string used as type name, model name and getPShopID
 * value, and creates its constraints and cutter objects; createCutterConstraints ignores its XML
 * argument.
 */
package onyx.cutters.sei;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class SeiCutterType extends AbstractCutterType {
    public SeiCutterType() {
        super("Sei NRGD");
    }

    public String getModelName() {
        return "Sei NRGD";
    }

    public CutterConstraints createCutterConstraints(String cutfileXML) {
        return new SeiCutterConstraints();
    }

    public String getPShopID() {
        return "Sei NRGD";
    }

    protected ICutter createNewCutter(String name, File file) {
        return new SeiCutter(name, file, this);
    }
}
