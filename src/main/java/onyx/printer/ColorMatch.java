package onyx.printer;

import java.awt.Color;

/**
 * A colour match entry of a profile: a named colour as the process prints it, the closest match the profile reaches and the CIEDE2000 difference between them.
 */
public class ColorMatch implements Cloneable
{
    private String name;
    private Color processColor;
    private Color matchColor;
    /**
     * CIEDE2000 colour difference; lower is closer, and 0 means no visible difference.
     */
    private double cIEDE2000;

    public ColorMatch(String name, Color processColor, Color matchColor, double cIEDE2000)
    {
        this.name = name;
        this.processColor = processColor;
        this.matchColor = matchColor;
        this.cIEDE2000 = cIEDE2000;
    }

    public String getName()
    {
        return name;
    }

    public Color getProcessColor()
    {
        return processColor;
    }

    public Color getMatchColor()
    {
        return matchColor;
    }

    public double getCIEDE2000()
    {
        return cIEDE2000;
    }

    @Override
    public ColorMatch clone()
    {
        try
        {
            // Shallow copy: both Color objects are shared, and java.awt.Color has no setters.
            return (ColorMatch) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen, since this class implements Cloneable.
            throw new InternalError();
        }
    }

}
