package onyx.printer;

import java.awt.Color;

/**
 * A colour match entry: two colours and the value that rates their match.
 */
public class ColorMatch implements Cloneable
{
    private String name;
    private Color colorX;
    private Color colorY;
    private double value;

    public ColorMatch(String name, Color colorX, Color colorY, double value)
    {
        this.name = name;
        this.colorX = colorX;
        this.colorY = colorY;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Color getColorX()
    {
        return colorX;
    }

    public Color getColorY()
    {
        return colorY;
    }

    public double getValue()
    {
        return value;
    }

    @Override
    public ColorMatch clone()
    {
        try
        {
            return (ColorMatch) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

}
