/*
 * Pairs a row name with its int values. The array passed in is kept and returned as is, and clone
 * shares it with the original.
 */
package onyx.printer;

/**
 * One named row of an ink configuration's level look-up table.
 */
public class Level implements Cloneable
{
    private String name;
    private int[] values;

    public Level(String name, int[] values)
    {
        this.name = name;
        this.values = values;
    }

    public String getName()
    {
        return name;
    }

    public int[] getValues()
    {
        return values;
    }

    @Override
    public Level clone()
    {
        try
        {
            return (Level) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

}
