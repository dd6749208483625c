/*
 * Describes the SummaSign T1400 Pro model under the identifier SUMMASIGN_T1400_PRO in the
 * "SummaSign Pro Series". It looks up the model name through SummaCutter, returns a fixed port and
 * fresh constraints, and builds cutters from the caller's name and file.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT1400ProCutterType extends AbstractCutterType
{

    public SummaSignT1400ProCutterType()
    {
        super("SUMMASIGN_T1400_PRO");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t1400pro_modelname");
    }

    /**
     * The name is ignored, and a new SummaCutterConstraints is created on every call.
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
     * Uses 600, 1000, true, false, matching the T1010 Pro, T1300 Pro and T140 types. The last flag
     * is false here, as in every SummaSign type.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 1000, true, false);
    }

}
