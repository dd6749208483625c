/*
 * Describes the SummaSign D1300 model under the identifier SUMMASIGN_D1300 in the "SummaSign Pro
 * Series". It provides the model name through SummaCutter, a fixed port and fresh constraints, and
 * it builds cutters that keep a reference to this type.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD1300CutterType extends AbstractCutterType
{

    public SummaSignD1300CutterType()
    {
        super("SUMMASIGN_D1300");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d1300_modelname");
    }

    /**
     * The name has no effect here, and each call gets a new SummaCutterConstraints object.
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
     * The arguments 400, 600, false, false are the same as for the D1010, D610 and D750 types; the
     * D1300 Pro type passes 1000 as the second number.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 600, false, false);
    }

}
