package onyx.framework.utils;

import java.awt.geom.Point2D;

/**
 * Rectangle class implemented with double precision floating point coordinates.
 */
public class DoubleRect
{

	/**
	 * Coordinates within 1e-4 of each other count as equal in equals().
	 */
	public static final double DOUBLE_RECT_TOLERANCE = 1e-4;	

	public double left;
	public double top;
	public double right;
	public double bottom;


	/**
	 * Initializes DoubleRect to default values of 0, 0, 1, 1 for left, top, right, and bottom, respectively.
	 */
	public DoubleRect()
	{
		this(0, 0, 1, 1);
	}

	
	/**
	 * Constructor for rectangle with specified left, top, right, and bottom values.
	 * If any of the pairs of specified values of a certain dimension (e.g. X) are 
	 * reversed, the lesser value is swapped into the first position.
	 * @param l Left
	 * @param t Top
	 * @param r	Right
	 * @param b Bottom
	 */
	public DoubleRect(double l, double t, double r, double b)
	{
		// Swapping keeps left <= right and top <= bottom, so width and height are never negative
		// at construction; the public fields can still be set out of order afterwards.
		if (l > r)
		{
			double temp = l;
			l = r;
			r = temp;
		}

		if (t > b)
		{
			double temp = t;
			t = b;
			b = temp;
		}

		left    = l;
		top     = t;
		right   = r;
		bottom  = b;
	}


    /**
     * Copy Constructor
     * @param rect
     */
    public DoubleRect(DoubleRect rect)
    {
        // A null rect throws NullPointerException here.
        this(rect.left, rect.top, rect.right, rect.bottom);
    }

	/**
	 * @return Width of rectangle.
	 */
	public double getWidth()
	{
		return right - left;
	}


	/**
	 * @return Height of rectangle.
	 */
	public double getHeight()
	{
		return bottom - top;
	}

	
	/**
	 * @return Area of rectangle.
	 */
	public double getArea()
	{
		return getWidth() * getHeight();
	}

	
	/**
	 * Determines whether the specified point lies inside the rectangle boundaries.
     * @param point
	 * @return True if specified point lies inside rectangle, false otherwise.
	 */
	public boolean contains(Point2D point)
	{
        if (point == null)
            return false;

        double x = point.getX();
        double y = point.getY();
	    // Edges are inclusive, so a point lying on a border counts as inside.
	    return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
	}


    /**
     * Internal method -- compares two double-precision values for 'approximate'
     * equality, within the bounds of DOUBLE_RECT_TOLERANCE.
     *
     * @param one First double value
     * @param two Second double value
     * @return True if 'approximately' equal, false otherwise.
     */
    private boolean equal(double one, double two)
    {
    if (Math.abs(one - two) <= DOUBLE_RECT_TOLERANCE)
    	return true;
    else
        return false;
    }

    /**
     * Overrides default Object.equals, checks for 'approximate equality' with this
     * object. Overriding requires that hashCode must also be overriden, which is done
     * below.
     *
     * @param obj Object to compare <code>this</code> to.
     * @return True if the specified object is a rectangle that is 'approximately equal' to <code>this</code>.
     *      False otherwise.
     */
    @Override
	public boolean equals(Object obj)
    {
        if (!(obj instanceof DoubleRect))
            return super.equals(obj); // Does trivial comparison

        DoubleRect rect = (DoubleRect)obj;

        // Use approximate comparisons, because if we use exact equality, it's quickly
        // very improbable to find two rectangles that are ever equal.  The alternative
        // is to use some kind of rounding, but rounding yields sillyness for numbers
        // near the rounding threshold (e.g. round(3.99999999) == 4 != round(4.00000001)).
        if (!equal(this.left,   rect.left))     return false;
        if (!equal(this.top,    rect.top))      return false;
        if (!equal(this.right,  rect.right))    return false;
        if (!equal(this.bottom, rect.bottom))   return false;

        return true;
    }

    
    /**
     * @return Hash code of this rectangle.
     */
    @Override
	public int hashCode()
    {
        // The hash uses exact bits, so two rects that equals() accepts, such as left 1.0 and
        // 1.00005, usually hash differently and may miss each other in hash-based collections.
        int result = 17;

        long longTemp = Double.doubleToLongBits(left);
        result = 37 * result + (int) (longTemp ^ (longTemp >>> 32));
        longTemp = Double.doubleToLongBits(top);
        result = 37 * result + (int) (longTemp ^ (longTemp >>> 32));
        longTemp = Double.doubleToLongBits(right);
        result = 37 * result + (int) (longTemp ^ (longTemp >>> 32));
        longTemp = Double.doubleToLongBits(bottom);
        result = 37 * result + (int) (longTemp ^ (longTemp >>> 32));

        return result;
    }

    @Override
	public String toString()
    {
        return getClass().getName() + "[left=" + left + ",top=" + top + 
            ",right=" + right + ",bottom=" + bottom + "]";
    }
}
