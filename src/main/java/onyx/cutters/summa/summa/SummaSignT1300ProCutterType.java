/*
 * Describes the SummaSign T1300 Pro model under the identifier SUMMASIGN_T1300_PRO in the
 * "SummaSign Pro Series". It returns a looked-up model name, a fixed port and new constraints, and
 * it creates SummaCutter objects that keep a reference to this type.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT1300ProCutterType extends AbstractCutterType
{

    public SummaSignT1300ProCutterType()
    {
        super("SUMMASIGN_T1300_PRO");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t1300pro_modelname");
    }

    /**
     * The name argument has no effect, so every call returns a separately created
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
     * Uses 600, 1000, true, false, the same as the T1010 Pro type; it differs from the plain T1300
     * type only in the second number.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 1000, true, false);
    }

}
