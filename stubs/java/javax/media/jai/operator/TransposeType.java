// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai.operator;

/** One of the flips and quarter turns of the Transpose operation. */
public final class TransposeType
{
    /**
     * Equality is identity here, unlike JAI's EnumeratedParameter, which compares name and value.
     */
    private final String name;
    private final int value;

    TransposeType(String name, int value)
    {
        this.name = name;
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public String toString()
    {
        return name;
    }
}
