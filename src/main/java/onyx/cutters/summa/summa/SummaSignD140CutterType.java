/*
 * Describes the SummaSign D140 model under the identifier SUMMASIGN_D140 in the "SummaSign Pro
 * Series". It returns a model name looked up by key, a fixed port and new Summa constraints, and
 * it creates cutters that keep a reference to this type.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD140CutterType extends AbstractCutterType
{

    public SummaSignD140CutterType()
    {
        super("SUMMASIGN_D140");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d140_modelname");
    }

    /**
     * The name is not read, and each call produces a separate SummaCutterConstraints.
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
     * Uses 400, 1000, false, false. Unlike D1010 or D1300 without Pro, this model takes 1000
     * rather than 600 as the second number.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 1000, false, false);
    }

}
