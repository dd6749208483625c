/*
 * Binds a resolution string to one VarDotCurves set; both are fixed at construction.
 */
package onyx.printer;

/**
 * The variable-dot curves used at one resolution.
 */
public class VarDotResCurve implements Cloneable
{
    private String res;
    private VarDotCurves varDotCurves;

    public VarDotResCurve(String res, VarDotCurves varDotCurves)
    {
        this.res = res;
        this.varDotCurves = varDotCurves;
    }

    public String getRes()
    {
        return res;
    }

    public VarDotCurves getVarDotCurves()
    {
        return varDotCurves;
    }

    @Override
    public VarDotResCurve clone()
    {
        try
        {
            // Shallow copy: the copy shares the same VarDotCurves object with the original.
            return (VarDotResCurve) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

}
