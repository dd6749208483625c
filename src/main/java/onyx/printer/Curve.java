package onyx.printer;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;

/**
 * A curve mainly used for creating transfer curves.
 */
public class Curve implements Cloneable
{
	private Vector<Point2D.Double> points = new Vector<Point2D.Double>();
	
	/**
	 * Create an empty curve.
	 */
	public Curve()
	{
	}
	
	/**
	 * Create a curve with the specified points.
	 * @param points the nodes for the new curve
	 */
	public Curve(Point2D.Double[] points)
	{
		this();
		for(Point2D.Double point : points)
		{
			this.points.add(point);
		}
	}
	
	/**
	 * Copy constructor.
	 * @param curve the curve to clone
	 */
	protected Curve(Curve curve)
	{
		this();
		copyFrom(curve);
	}
	
	/**
	 * Add a point to the transfer table.
	 * @param index the point index
	 * @param point the point to add
	 */
	public void addPoint(int index, Point2D.Double point)
	{
		if(point != null) // Ignore null points
		{
			// Duplicates are dropped by value, since Point2D equality compares coordinates; an
			// equal point at another index leaves the curve unchanged.
			if(!points.contains(point))
			{
				// An index past the end grows the vector with null slots, so later readers must
				// allow for nulls.
				if(index >= points.size()) // Expand the vector, pad with nulls
				{
					if(index >= points.capacity()) points.ensureCapacity(index + 1);
					points.setSize(index + 1);
				}
				// An index inside the current size replaces the point already there rather than
				// inserting.
				points.set(index, point);
			}
		}
	}
	
	/**
	 * Removes all points from this curve.
	 */
	public void clear()
	{
		points.clear();
	}
	
	/**
	 * Remove the point from the transfer table.
	 * @param point the point to remove
	 */
	public void remove(Point2D.Double point)
	{
		points.remove(point);
	}
	
	/**
	 * Gets the points stored for this curve.
	 * @return the nodes for the curve
	 */
	public Vector<Point2D.Double> getPoints()
	{
		// Callers get a new vector, so adding or removing through it does not change this curve,
		// though the point objects are shared.
		return new Vector<Point2D.Double>(points);
	}
	
	public String toString()
	{
		return "Curve: " + points.size() + " points";
	}
	
	public boolean equals(Object obj)
	{
		if(obj == this) return true;
		if(obj instanceof Curve)
		{
			Curve curve = (Curve)obj;
			if((points != null) && (curve.points != null))
			{
				int length = points.size();
				if(length == curve.points.size())
				{
					for(int i=0; i < length; ++i)
					{
						Point2D.Double point1 = points.get(i);
						Point2D.Double point2 = curve.points.get(i);
						if((point1 != null) && (point2 != null))
						{
							// Coordinates are compared with ==, so NaN never matches and 0.0
							// equals -0.0, unlike Point2D.equals used by hashCode.
							if((point1.x != point2.x) || (point1.y != point2.y)) return false;
						}
						else if((point1 != null) || (point2 != null)) return false;
					}
					return true;
				}
			}
			else if((points == null) && (curve.points == null)) return true;
		}
		return false;
	}
	
	public int hashCode()
	{
		int c = 17;

		if(points != null)
		{
			Iterator<Point2D.Double> iterator = points.iterator();
			while(iterator.hasNext())
			{
				Point2D.Double point = iterator.next();
				// Padding slots may hold nulls
				c = 37 * c + (point == null? 0: point.hashCode());
			}
		}
		
		return c;
	}
	
	protected void copyFrom(Curve curve)
	{
		if(curve == null) return;
		
		// A fresh vector is needed because super.clone() leaves the clone sharing the source's
		// vector.
		points = new Vector<Point2D.Double>();
		int size = curve.points == null? 0: curve.points.size();
		if(size > 0)
		{
			points.setSize(size);
			for(int i=0; i < size; ++i)
			{
				Point2D.Double point = curve.points.get(i);
				points.set(i, point);
			}
		}
	}
	
	public Curve clone()
	{
		try
		{
			// Object.clone cannot fail here since the class implements Cloneable; the catch only
			// satisfies the compiler.
			Curve c = (Curve)super.clone();
			c.copyFrom(this);
			return c;
		}
		catch(CloneNotSupportedException e)
		{
			// Allowed, do nothing
		}
		throw new InternalError();
	}
}
