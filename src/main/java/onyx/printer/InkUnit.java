/*
 * Holds one ink unit's values; only the name can be changed after construction, and clone returns
 * a shallow copy.
 */
package onyx.printer;

/**
 * An ink unit of an ink configuration: the resolution and channel it serves, its base dot count and dot volume, and its unit values.
 */
public class InkUnit implements Cloneable
{
    private String name;
    private String res;
    private String channel;
    private int baseCount;
    private double dotVolume;
    private int[] units;

    public InkUnit(String name, String res, String channel, int baseCount, double dotVolume, int[] units)
    {
        this.name = name;
        this.res = res;
        this.channel = channel;
        this.baseCount = baseCount;
        this.dotVolume = dotVolume;
        // The array is stored as passed, not copied, so the caller and getUnits share it.
        this.units = units;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRes()
    {
        return res;
    }

    public String getChannel()
    {
        return channel;
    }

    public int getBaseCount()
    {
        return baseCount;
    }

    public double getDotVolume()
    {
        return dotVolume;
    }

    public int[] getUnits()
    {
        return units;
    }

    @Override
    public InkUnit clone()
    {
        try
        {
            // The copy shares the units array with the original, so changing an entry through
            // either one shows in both.
            return (InkUnit) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

}
