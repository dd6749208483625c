/*
 * Describes the Summa S-Class D model under the identifier SUMMA_S_CLASS_D, reporting itself under
 * the "Summa S-Class" series label. It supplies a looked-up model name, a fixed port and fresh
 * Summa constraints, and it creates SummaCutter instances from the given name and file.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSClassDCutterType extends AbstractCutterType
{

    public SummaSClassDCutterType()
    {
        super("SUMMA_S_CLASS_D");
    }

    public String getModelName()
    {
        return SummaCutter.getString("summa_sclass_d_modelname");
    }

    /**
     * The name parameter has no effect, and each call yields its own SummaCutterConstraints
     * instance.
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
     * The arguments 400, 1000, false, true match the S75 D type exactly; only the identifier, name
     * key and series label set the two apart.
     */
    public ICutter createNewCutter(String name, File file)
    {
        return new SummaCutter(name, file, this, 400, 1000, false, true);
    }

}
