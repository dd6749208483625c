/*
 * Describes the SummaSign T1300 A model under the identifier SUMMASIGN_T1300A in the "SummaSign
 * Pro Series". It supplies a model name looked up through SummaCutter, a fixed port and fresh
 * Summa constraints, and it creates cutters bound to this type.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT1300ACutterType extends AbstractCutterType
{

    public SummaSignT1300ACutterType()
    {
        super("SUMMASIGN_T1300A");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t1300a_modelname");
    }

    /**
     * The name argument is not used, and each call builds a separate SummaCutterConstraints.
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
     * Uses 600, 600, true, false, identical to the T1300 and T1010 A types, so only the identifier
     * and name key distinguish these models.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 600, true, false);
    }

}
