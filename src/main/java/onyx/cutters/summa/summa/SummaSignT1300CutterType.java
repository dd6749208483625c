/*
 * Describes the SummaSign T1300 model under the identifier SUMMASIGN_T1300 in the "SummaSign Pro
 * Series". The model name is looked up by key, the port is constant, constraints are created
 * fresh, and cutters are built with this model's fixed values.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT1300CutterType extends AbstractCutterType
{

    public SummaSignT1300CutterType()
    {
        super("SUMMASIGN_T1300");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t1300_modelname");
    }

    /**
     * The name is ignored, and each call returns its own SummaCutterConstraints object.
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
     * Uses 600, 600, true, false; the T1300 Pro type passes 1000 as the second number instead of
     * 600.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 600, true, false);
    }

}
