/*
 * Describes the SummaSign T140 model under the identifier SUMMASIGN_T140 in the "SummaSign Pro
 * Series". It supplies a model name looked up by key, a constant port and new Summa constraints,
 * and it creates SummaCutter instances bound to this type.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT140CutterType extends AbstractCutterType
{

    public SummaSignT140CutterType()
    {
        super("SUMMASIGN_T140");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t140_modelname");
    }

    /**
     * The name argument is not read, and each call returns a separate SummaCutterConstraints.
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
     * Uses 600, 1000, true, false, the same as the T1400 Pro type; the D140 type instead passes
     * 400, 1000, false, false.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 1000, true, false);
    }

}
