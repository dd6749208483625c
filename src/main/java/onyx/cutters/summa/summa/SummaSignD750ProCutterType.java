/*
 * Describes the SummaSign D750 Pro model under the identifier SUMMASIGN_D750PRO in the "SummaSign
 * Pro Series". It looks up its model name through SummaCutter, returns a fixed port and fresh
 * constraints, and builds cutters that refer back to this type.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignD750ProCutterType extends AbstractCutterType
{

    public SummaSignD750ProCutterType()
    {
        super("SUMMASIGN_D750PRO");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_d750pro_modelname");
    }

    /**
     * The name argument is ignored, so each call yields a separate SummaCutterConstraints.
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
     * Uses 400, 1000, false, false. It differs from the D750 type only in the second number, 1000
     * against 600.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 1000, false, false);
    }

}
