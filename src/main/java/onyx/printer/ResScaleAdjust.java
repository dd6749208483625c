package onyx.printer;

/**
 * Contains the resolution scaling information necessary for the OPS resolution object
 * 
 */
public class ResScaleAdjust implements Cloneable
{
    /** The resolution name */
    private String name;
    /** Scaling percentage in X direction */
    private double scaleX;
    /** Scaling percentage in Y direction */
    private double scaleY;
    /** Measured actual width of the ruler 3 inches on paper */
    private double measuredWidth;
    /** Measured actual height of the ruler 3 inches on paper */
    private double measuredHeight;
    /** Page size name used in calculating the scale values */
    private String pageSizeName;
    /** Did we print the X scale value? **/
    private boolean widthPrinted;
    /** Did we print the Y scale value? **/
    private boolean heightPrinted;
    
    /**
     * Creates a new ResScaleAdjust object
     * 
     * @param name
     *            the name
     * @param scaleX
     *            the X scaling percentage
     * @param scaleY
     *            the Y scaling percentage
     */
    public ResScaleAdjust(String name, double scaleX, double scaleY)
    {
        // Measured sizes default to 0.0, the page size name to empty, and both printed flags to
        // false.
        this(name, scaleX, scaleY, 0.0, 0.0, "", false, false);
    }
    
    /**
     * Creates a new ResScaleAdjust object
     * 
     * @param name
     *            the name
     * @param scaleX
     *            the X scaling percentage
     * @param scaleY
     *            the Y scaling percentage
     * @param measuredWidth
     *            Measured value of the width of a 3" line on paper
     * @param measuredHeight
     *            Measured value of the height of a 3" line on paper
     * @param pageSizeName
     *            Page size name used in calculating the scale values
     * @param widthPrinted
     *            whether the X scale value was printed
     * @param heightPrinted
     *            whether the Y scale value was printed
     */
    public ResScaleAdjust(String name, double scaleX, double scaleY, double measuredWidth, double measuredHeight, 
                    String pageSizeName, boolean widthPrinted, boolean heightPrinted)
    {
        this.name = name;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.measuredWidth = measuredWidth;
        this.measuredHeight = measuredHeight;
        this.pageSizeName = pageSizeName;
        this.widthPrinted = widthPrinted;
        this.heightPrinted = heightPrinted;
    }

    /**
     * Copy constructor
     * 
     * @param rhs
     *            object from which to copy
     */
    protected ResScaleAdjust(ResScaleAdjust rhs)
    {
        // Strings are immutable, so sharing them with rhs is enough for an independent copy.
        this.name = rhs.name;
        this.scaleX = rhs.scaleX;
        this.scaleY = rhs.scaleY;
        this.measuredWidth = rhs.measuredWidth;
        this.measuredHeight = rhs.measuredHeight;
        this.pageSizeName = rhs.pageSizeName;
        this.widthPrinted = rhs.widthPrinted;
        this.heightPrinted = rhs.heightPrinted;
    }

    /**
     * Sets the resolution name
     * 
     * @param name
     *            the resolution name
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Gets the resolution name
     * 
     * @return the resolution name
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Sets the X scaling percentage
     * 
     * @param scaleX
     *            the X scaling percentage
     */
    public void setScaleX(double scaleX)
    {
        this.scaleX = scaleX;
    }

    /**
     * Gets the X scaling percentage
     * 
     * @return the X scaling percentage
     */
    public double getScaleX()
    {
        return scaleX;
    }

    /**
     * Sets the Y scaling percentage
     * 
     * @param scaleY
     *            the Y scaling percentage
     */
    public void setScaleY(double scaleY)
    {
        this.scaleY = scaleY;
    }

    /**
     * Gets the Y scaling percentage
     * 
     * @return the Y scaling percentage
     */
    public double getScaleY()
    {
        return scaleY;
    }

    /**
     * Sets the measured width.
     * 
     * @param measuredWidth
     *            Measured value of the width of a 3" line on paper
     */
    public void setMeasuredWidth(double measuredWidth)
    {
        this.measuredWidth = measuredWidth;
    }

    /**
     * Gets the measured width value
     * 
     * @return the measured width
     */
    public double getMeasuredWidth()
    {
        return measuredWidth;
    }

    /**
     * Sets the measured height
     * 
     * @param measuredHeight
     *            Measured value of the height of a 3" line on paper
     */
    public void setMeasuredHeight(double measuredHeight)
    {
        this.measuredHeight = measuredHeight;
    }

    /**
     * Gets the measured height value
     * 
     * @return the measured height
     */
    public double getMeasuredHeight()
    {
        return measuredHeight;
    }

    /**
     * Sets the page size name used in calculating the scale values.
     * 
     * @param pageSizeName
     */
    public void setPageSizeName(String pageSizeName)
    {
        this.pageSizeName = pageSizeName;
    }
    
    public String getPageSizeName()
    {
        return pageSizeName;
    }
    
    /**
     * Sets the flag for X value printed.
     * 
     * @param widthPrinted
     */
    public void setWidthPrinted(boolean widthPrinted)
    {
        this.widthPrinted = widthPrinted;
    }
    
    public boolean getWidthPrinted()
    {
        return widthPrinted;
    }
    
    /**
     * Sets the flag for Y value printed.
     * 
     * @param heightPrinted
     */
    public void setHeightPrinted(boolean heightPrinted)
    {
        this.heightPrinted = heightPrinted;
    }
    
    public boolean getHeightPrinted()
    {
        return heightPrinted;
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

        // Basic class check
        if (!(other instanceof ResScaleAdjust))
        {
            return false;
        }

        // Primitives
        ResScaleAdjust rhs = (ResScaleAdjust)other;

        // Only scaleX, scaleY and name decide equality. Measured sizes, page size name and printed
        // flags are ignored. Doubles are compared with !=, so a NaN scale never equals anything,
        // not even itself.
        if ((scaleX != rhs.scaleX) || (scaleY != rhs.scaleY))
        {
            return false;
        }

        // Objects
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
        // Hashes only the fields used by equals, so equal objects hash alike.
        int result = 17;

        // Integral types
        long scaleXBits = Double.doubleToLongBits(scaleX);

        result = 37 * result + (int)(scaleXBits ^ (scaleXBits >>> 32));

        long scaleYBits = Double.doubleToLongBits(scaleY);
        
        result = 37 * result + (int)(scaleYBits ^ (scaleYBits >>> 32));

        // Others
        result = 37 * result + ((name == null) ? 0 : name.hashCode());

        return result;
    }

    @Override
    public String toString()
    {
        // A null name prints as "null".
        return name + ": scaleX = " + scaleX + ", scaleY = " + scaleY;
    }

    /**
     * Creates an clone of this object
     * 
     * @return the clone (which will be a deep copy of this object)
     */
    @Override
    public ResScaleAdjust clone()
    {
        ResScaleAdjust clone = null;

        try
        {
            // Object.clone already copies every field. The assignments below set the same values
            // again.
            clone = (ResScaleAdjust)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen because the class implements Cloneable.
            throw new InternalError();
        }

        clone.name = this.name;
        clone.scaleX = this.scaleX;
        clone.scaleY = this.scaleY;
        clone.measuredWidth = this.measuredWidth;
        clone.measuredHeight = this.measuredHeight;
        clone.pageSizeName = this.pageSizeName;
        clone.widthPrinted = this.widthPrinted;
        clone.heightPrinted = this.heightPrinted;

        return clone;
    }
}
