/*
 * Groups three VarDotCurve objects fixed at construction; the constructor accepts nulls without
 * checking.
 */
package onyx.printer;

/**
 * The variable-dot curves of an ink configuration: the single-dot curve, the first-dot curve and the next-dot curve.
 */
public class VarDotCurves implements Cloneable
{
    private VarDotCurve singleCurve;
    private VarDotCurve firstCurve;
    private VarDotCurve nextCurve;

    public VarDotCurves(VarDotCurve singleCurve, VarDotCurve firstCurve, VarDotCurve nextCurve)
    {
        this.singleCurve = singleCurve;
        this.firstCurve = firstCurve;
        this.nextCurve = nextCurve;
    }

    public VarDotCurve getSingleCurve()
    {
        return singleCurve;
    }

    public VarDotCurve getFirstCurve()
    {
        return firstCurve;
    }

    public VarDotCurve getNextCurve()
    {
        return nextCurve;
    }

    @Override
    public VarDotCurves clone()
    {
        try
        {
            // Shallow copy: the copy refers to the same three curve objects as the original.
            return (VarDotCurves) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

}
