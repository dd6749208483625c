/*
 * Describes the Summa S-Class T model under the identifier SUMMA_S_CLASS_T, with the "Summa
 * S-Class" series label. It looks up its model name through SummaCutter, returns a fixed port and
 * new constraints, and builds cutters bound to this type.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSClassTCutterType extends AbstractCutterType
{

    public SummaSClassTCutterType()
    {
        super("SUMMA_S_CLASS_T");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summa_sclass_t_modelname");
    }

    /**
     * The name parameter is ignored, so every cutter of this type gets an identical, separately
     * created SummaCutterConstraints.
     */
    public CutterConstraints createCutterConstraints(String name)
    {
        return new SummaCutterConstraints();
    }

    public String getPShopID()
    {
        return "Summa S-Class";
    }

    public int getPortNum()
    {
        return 9100;
    }

    /**
     * The arguments 600, 1000, true, true are the same as the S75 T type's; the final true appears
     * only in the S75 and S-Class types.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 600, 1000, true, true);
    }

}
