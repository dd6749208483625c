/*
 * Describes the SummaSign D610 Pro model under the identifier SUMMASIGN_D610PRO in the "SummaSign
 * Pro Series". The model name is looked up through SummaCutter, the port is constant, and cutters
 * are created bound to this type with fixed arguments.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD610ProCutterType extends AbstractCutterType
{

    public SummaSignD610ProCutterType()
    {
        super("SUMMASIGN_D610PRO");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d610pro_modelname");
    }

    /**
     * The name argument is ignored, and a separate SummaCutterConstraints is built each time.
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
     * Uses 400, 1000, false, false; compared with the plain D610 type, only the second number
     * changes from 600 to 1000.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 1000, false, false);
    }

}
