/*
 * Describes the SummaSign T1010 model under the identifier SUMMASIGN_T1010 in the "SummaSign Pro
 * Series". It provides a looked-up model name, a fixed port and new Summa constraints, and it
 * creates SummaCutter objects that keep a reference to this type.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT1010CutterType extends AbstractCutterType
{

    public SummaSignT1010CutterType()
    {
        super("SUMMASIGN_T1010");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t1010_modelname");
    }

    /**
     * The name is not consulted, and a fresh SummaCutterConstraints is returned on each call.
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
     * Uses 600, 600, true, false. In every type here, the first number is 600 exactly when the
     * first flag is true, and 400 when it is false.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 600, true, false);
    }

}
