/*
 * Describes the SummaSign T1010 A model under the identifier SUMMASIGN_T1010A in the "SummaSign
 * Pro Series". The model name comes from SummaCutter's string lookup, the port is constant, and
 * cutters are created with this model's fixed values.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT1010ACutterType extends AbstractCutterType
{

    public SummaSignT1010ACutterType()
    {
        super("SUMMASIGN_T1010A");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t1010a_modelname");
    }

    /**
     * The name argument is unused, and every call creates its own SummaCutterConstraints.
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
     * Uses 600, 600, true, false, the same as the T1010, T1010 Plus, T1300 and T1300 A types; the
     * T Pro types pass 1000 as the second number.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 600, true, false);
    }

}
