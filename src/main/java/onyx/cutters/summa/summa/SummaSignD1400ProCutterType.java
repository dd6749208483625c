/*
 * Describes the SummaSign D1400 Pro model under the identifier SUMMASIGN_D1400PRO in the
 * "SummaSign Pro Series". The model name is looked up through SummaCutter, the port is fixed,
 * constraints are created fresh, and cutters are built from the given name and file.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD1400ProCutterType extends AbstractCutterType
{

    public SummaSignD1400ProCutterType()
    {
        super("SUMMASIGN_D1400PRO");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d1400pro_modelname");
    }

    /**
     * The name argument is unused, so every call returns an identical but separate
     * SummaCutterConstraints.
     */
    public CutterConstraints createCutterConstraints(String name)
    {
        return new SummaCutterConstraints();
    }

    public String getPShopID()
    {
        return "SummaSign Pro Series";
    }

    public int getPortNum()
    {
        return 9100;
    }

    /**
     * Uses the arguments 400, 1000, false, false, the same as the D1300 Pro, D1600 Pro and D140
     * types; only identifier and name key separate these models.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 1000, false, false);
    }

}
