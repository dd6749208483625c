package onyx.printer;

/**
 * Represents a bitmap screen consisting of the following attributes:
 * 
 * - Name - Unique name
 * - LPI - Lines per inch
 * - Angle - Desired screen angle in degrees
 * - Function - Screening function
 * - Placement - Screen placement setting
 * - Shades - Number of shades
 */
public class ScreenData implements Cloneable
{
    /** The name of the screen */
    private String name;
    /** The lines per inch */
    private double lpi;
    /** The screen angle */
    private double angle;
    /** The screening function */
    private int function;
    /** The screen placement */
    private int placement;
    /** The number of shades */
    private int shades;

    /**
     * Creates a new ScreenData object
     * 
     * @param name
     *            the name of the screen
     * @param lpi
     *            the lines per inch
     * @param angle
     *            the screen angle
     * @param function
     *            the screening function
     * @param placement
     *            the screen placement
     * @param shades
     *            the number of shades
     */
    public ScreenData(String name, double lpi, double angle, int function,
        int placement, int shades)
    {
        this.name = name;
        this.lpi = lpi;
        this.angle = angle;
        this.function = function;
        this.placement = placement;
        this.shades = shades;
    }

    /**
     * Copy constructor
     * 
     * @param data
     *            the screen from which to copy data
     */
    protected ScreenData(ScreenData data)
    {
        // A null source leaves the defaults: a null name and zero for every number.
        copyFrom(data);
    }

    /**
     * Copies data from the specified screen to this screen
     * 
     * @param data
     *            the screen from which to copy data
     */
    protected void copyFrom(ScreenData data)
    {
        // A null source is ignored and the current values stay.
        if (data == null)
        {
            return;
        }

        name = data.name;
        lpi = data.lpi;
        angle = data.angle;
        function = data.function;
        placement = data.placement;
        shades = data.shades;
    }

    /**
     * Creates a clone of this screen
     * 
     * @return the clone of this screen
     */
    @Override
    public ScreenData clone()
    {
        ScreenData newScreen = null;

        try
        {
            // All fields are primitives or immutable strings, so the shallow clone followed by
            // copyFrom gives an independent screen.
            newScreen = (ScreenData)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen because the class implements Cloneable.
            throw new InternalError();
        }

        newScreen.copyFrom(this);

        return newScreen;
    }

    /**
     * Gets the name of the screen
     * 
     * @return the name of the screen
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of the screen
     * 
     * @param name
     *            the name of the screen
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets the lines per inch
     * 
     * @return the lines per inch
     */
    public double getLPI()
    {
        return lpi;
    }

    /**
     * Sets the lines per inch
     * 
     * @param lpi
     *            the lines per inch
     */
    public void setLPI(double lpi)
    {
        this.lpi = lpi;
    }

    /**
     * Gets the screen angle
     * 
     * @return the screen angle
     */
    public double getAngle()
    {
        return angle;
    }

    /**
     * Sets the screen angle
     * 
     * @param angle
     *            the screen angle
     */
    public void setAngle(double angle)
    {
        this.angle = angle;
    }

    /**
     * Gets the screening function
     * 
     * @return the screening function
     */
    public int getFunction()
    {
        return function;
    }

    /**
     * Sets the screening function
     * 
     * @param function
     *            the screening function
     */
    public void setFunction(int function)
    {
        this.function = function;
    }

    /**
     * Gets the screen placement
     * 
     * @return the screen placement
     */
    public int getPlacement()
    {
        return placement;
    }

    /**
     * Sets the screen placement
     * 
     * @param placement
     *            the screen placement
     */
    public void setPlacement(int placement)
    {
        this.placement = placement;
    }

    /**
     * Gets the number of shades
     * 
     * @return the number of shades
     */
    public int getShades()
    {
        return shades;
    }

    /**
     * Sets the number of shades
     * 
     * @param shades
     *            the number of shades
     */
    public void setShades(int shades)
    {
        this.shades = shades;
    }

    /**
     * {@inheritDoc} Provides the name, lines per inch and angle of the bitmap screen
     */
    @Override
    public String toString()
    {
        // A null name prints as "null".
        return name + " lpi = " + lpi + " angle = " + angle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other)
    {
        // Object references
        if (other == this)
        {
            return true;
        }

        // Class check
        if (!(other instanceof ScreenData))
        {
            return false;
        }

        ScreenData rhs = (ScreenData)other;

        // Every field takes part in equality. lpi and angle are compared as doubles with !=.
        if ((lpi != rhs.lpi) || (angle != rhs.angle)
            || (function != rhs.function) || (placement != rhs.placement)
            || (shades != rhs.shades))
        {
            return false;
        }

        // Two null names compare equal. One null against one non-null compares unequal.
        if ((name != null) && (rhs.name != null))
        {
            if (!name.equals(rhs.name))
            {
                return false;
            }
        }
        else if ((name != null) || (rhs.name != null))
        {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        int result = 17;

        // Integral types
        long lpiBits = Double.doubleToLongBits(lpi);

        result = 37 * result + (int)(lpiBits ^ (lpiBits >>> 32));

        long angleBits = Double.doubleToLongBits(angle);

        result = 37 * result + (int)(angleBits ^ (angleBits >>> 32));
        result = 37 * result + function;
        result = 37 * result + placement;
        result = 37 * result + shades;

        // Others
        result = 37 * result + ((name == null) ? 0 : name.hashCode());

        return result;
    }
}
