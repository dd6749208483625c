package onyx.mediamanager.utils;

import java.awt.geom.Point2D;

/**
 * A point for sorting purposes; sorted on ascending x value.
 */

public class SortablePoint extends Point2D.Double implements Comparable<SortablePoint>
{

    /**
     * Constructor for SortablePoints.
     * 
     * @param xTime
     *            the x value for this point.
     * @param yVal
     *            the y value for this point.
     */
    public SortablePoint(double xTime, double yVal)
    {
        // x holds the sort key, which is time going by the parameter name, and y holds the value.
        super(xTime, yVal);
    }

    /**
     * Compares this object with the specified object for order. Returns a negative integer,
     * zero, or a positive integer as this object is less than, equal to, or greater than the
     * specified object.
     * @param o is the SortablePoint to compare to.
     * @return negative integer iff this is less than o.
     */
    @Override
    public int compareTo(SortablePoint o)
    {
        // earliest to latest
        int retVal = 1; // latest
        // Comparison uses exact double equality. NaN compares as greater than everything,
        // including itself, which breaks the Comparable contract.
        if (getX() < o.getX()) retVal = -1;
        
        if (x == o.getX()) retVal = 0;
        
        return retVal;
    }
}
