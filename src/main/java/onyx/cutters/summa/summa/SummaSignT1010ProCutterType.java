/*
 * Describes the SummaSign T1010 Pro model under the identifier SUMMASIGN_T1010_PRO in the
 * "SummaSign Pro Series". It looks up its model name through SummaCutter, reports a constant port,
 * creates new constraints and builds SummaCutter instances with fixed arguments.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT1010ProCutterType extends AbstractCutterType
{

    public SummaSignT1010ProCutterType()
    {
        super("SUMMASIGN_T1010_PRO");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t1010pro_modelname");
    }

    /**
     * The name has no effect, and every call returns a new SummaCutterConstraints.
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
     * Uses 600, 1000, true, false, shared by the T1300 Pro, T1400 Pro and T140 types; it differs
     * from the T1010 type only in the 1000.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 1000, true, false);
    }

}
