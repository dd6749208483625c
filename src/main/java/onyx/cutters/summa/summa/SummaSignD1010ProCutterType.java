/*
 * Describes the SummaSign D1010 Pro model under the identifier SUMMASIGN_D1010PRO in the
 * "SummaSign Pro Series". The model name comes from SummaCutter's string lookup, the port is
 * constant, and cutters are created with this model's fixed settings.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD1010ProCutterType extends AbstractCutterType
{

    public SummaSignD1010ProCutterType()
    {
        super("SUMMASIGN_D1010PRO");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d1010pro_modelname");
    }

    /**
     * The name argument is ignored; every call creates a separate SummaCutterConstraints.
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
     * Passes 400, 1000, false, false, which is the plain D1010 type's argument list with 1000 in
     * place of 600 as the second number.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 1000, false, false);
    }

}
