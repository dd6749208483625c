package onyx.printer;

import java.util.Iterator;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////
// Class: VarDotCurve
// Description: Represents a collection of Vector<Curve>'s
////////////////////////////////////////////////////////////////////////
public class VarDotCurve implements Cloneable
{
    /**
     * The object holds the name, three curve lists and an optional coverage curve. Every setter
     * stores clones, so no caller ever shares a Curve with this object.
     */
    private String name;
    private Vector<Curve> low;
    private Vector<Curve> mid;
    private Vector<Curve> high;
    private Curve coverage;

    public VarDotCurve(String n)
    {
        // A null name becomes "" here, but setName and copyFrom can still store null. That is why
        // equals and hashCode check name for null.
        name = n == null ? "" : n;
        low = new Vector<Curve>();
        mid = new Vector<Curve>();
        high = new Vector<Curve>();
        coverage = null;
    }

    ////////////////////////////////////////////////////////////////////////
    // Constructor: VarDotCurve
    // Description: Constructs a new VarDotCurve from the given VarDotCurve
    // Arguments: n - VarDotCurve to copy
    ////////////////////////////////////////////////////////////////////////

    protected VarDotCurve(VarDotCurve n)
    {
        // Delegating first makes every list exist before copyFrom runs. If the source is null, the
        // result is an empty object with the name "".
        this("");
        copyFrom(n);
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: setName
    // Description: Sets the name of this VarDotCurve
    // Arguments: n - new name
    // Return Value: none
    ////////////////////////////////////////////////////////////////////////

    public void setName(String n)
    {
        // Null is stored as given and is not turned into "".
        name = n;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getName
    // Description: Returns the name of this VarDotCurve
    // Arguments: none
    // Return Value: name
    ////////////////////////////////////////////////////////////////////////

    public String getName()
    {
        return name;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: setLow
    // Description: Sets the low [light] curves of this VarDotCurve
    // Arguments: l - vector of low Curve's
    // Return Value: none
    ////////////////////////////////////////////////////////////////////////

    public void setLow(Vector<Curve> l)
    {
        // The list is cleared before the null check. A null argument therefore empties the low
        // curves; it does not leave them unchanged.
        low.clear();
        if (l == null) return;
        Iterator<Curve> it = l.iterator();
        while (it.hasNext()) low.add(it.next().clone());
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getLow
    // Description: Returns the low [light] curves of this VarDotCurve
    // Arguments: none
    // Return Value: low Curve's
    ////////////////////////////////////////////////////////////////////////

    public Vector<Curve> getLow()
    {
        // The returned Vector is a new list, but its elements are the stored Curve objects. A
        // caller that changes one of them changes this object too.
        return new Vector<Curve>(low);
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: setMid
    // Description: Sets the mid [midtone] curves of this VarDotCurve
    // Arguments: m - vector of mid Curve's
    // Return Value: none
    ////////////////////////////////////////////////////////////////////////

    public void setMid(Vector<Curve> m)
    {
        mid.clear();
        if (m == null) return;
        Iterator<Curve> it = m.iterator();
        while (it.hasNext()) mid.add(it.next().clone());
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getMid
    // Description: Returns the mid [midtone] curves of this VarDotCurve
    // Arguments: none
    // Return Value: mid Curve's
    ////////////////////////////////////////////////////////////////////////

    public Vector<Curve> getMid()
    {
        return new Vector<Curve>(mid);
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: setHigh
    // Description: Sets the high [shadow] curves of this VarDotCurve
    // Arguments: h - vector of high Curve's
    // Return Value: none
    ////////////////////////////////////////////////////////////////////////

    public void setHigh(Vector<Curve> h)
    {
        high.clear();
        if (h == null) return;
        Iterator<Curve> it = h.iterator();
        while (it.hasNext()) high.add(it.next().clone());
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getHigh
    // Description: Returns the high [shadow] curves of this VarDotCurve
    // Arguments: none
    // Return Value: high Curve's
    ////////////////////////////////////////////////////////////////////////

    public Vector<Curve> getHigh()
    {
        return new Vector<Curve>(high);
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: setCoverage
    // Description: Sets the coverage curve of this VarDotCurve
    // Arguments: c - coverage Curve
    // Return Value: none
    ////////////////////////////////////////////////////////////////////////

    public void setCoverage(Curve c)
    {
        if (c != null) coverage = c.clone();
        else coverage = null;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: getCoverage
    // Description: Returns the coverage curve of this VarDotCurve
    // Arguments: none
    // Return Value: coverage Curve
    ////////////////////////////////////////////////////////////////////////

    public Curve getCoverage()
    {
        // Handing out a clone keeps the stored coverage curve out of callers' hands.
        return coverage != null ? coverage.clone() : null;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: toString
    // Description: Returns the name of this VarDotCurve
    // Arguments: none
    // Return Value: name
    ////////////////////////////////////////////////////////////////////////

    public String toString()
    {
        return getName();
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: equals
    // Description: Checks if two VarDotCurves are equivalent
    // Arguments: o - obj to compare
    // Return Value: true if equivalent
    ////////////////////////////////////////////////////////////////////////

    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o instanceof VarDotCurve)
        {
            VarDotCurve other = (VarDotCurve)o;
            // Two null names count as equal. A null name and a non-null name never do.
            if (name != null && other.name != null)
            {
                if (!name.equals(other.name)) return false;
            }
            else if (name != null || other.name != null) return false;
            // Each list is compared as a bag of curves, so the order inside a list does not
            // matter. Duplicates are not counted, so [a,a,b] and [a,b,b] compare equal.
            if (low.size() != other.low.size()) return false;
            Iterator<Curve> it = low.iterator();
            while (it.hasNext()) {
                if (!other.low.contains(it.next())) return false;
            }
            if (mid.size() != other.mid.size()) return false;
            it = mid.iterator();
            while (it.hasNext()) {
                if (!other.mid.contains(it.next())) return false;
            }
            if (high.size() != other.high.size()) return false;
            it = high.iterator();
            while (it.hasNext()) {
                if (!other.high.contains(it.next())) return false;
            }
            if (coverage == null)
            {
                if (other.coverage != null) return false;
            }
            else if (!coverage.equals(other.coverage)) return false;
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: hashCode
    // Description: Generates a hash code for this VarDotCurve
    // Arguments: none
    // Return Value: hash code
    ////////////////////////////////////////////////////////////////////////

    public int hashCode()
    {
        // Vector.hashCode depends on the order of the elements, while equals ignores order. Two
        // equal objects whose lists hold the same curves in a different order can get different
        // hash codes.
        int result = 17;
        result = 37 * result + (name == null ? 0 : name.hashCode());
        result = 37 * result + (low == null ? 0 : low.hashCode());
        result = 37 * result + (mid == null ? 0 : mid.hashCode());
        result = 37 * result + (high == null ? 0 : high.hashCode());
        result = 37 * result + (coverage == null ? 0 : coverage.hashCode());
        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: copyFrom
    // Description: sets this VarDotCurve from the given VarDotCurve
    // Arguments: o - vardot curve
    // Return Value: none
    ////////////////////////////////////////////////////////////////////////

    protected void copyFrom(VarDotCurve o)
    {
        // A null source leaves this object unchanged.
        if (o == null) return;
        name = o.name;
        // New lists are needed here because clone() arrives with the original's Vector references.
        // Clearing those shared lists inside setLow would also wipe the source.
        low = new Vector<Curve>();
        mid = new Vector<Curve>();
        high = new Vector<Curve>();
        setLow(o.low);
        setMid(o.mid);
        setHigh(o.high);
        // setCoverage replaces the field, so the reference shared after super.clone() is
        // overwritten with a clone.
        setCoverage(o.coverage);
    }

    ////////////////////////////////////////////////////////////////////////
    // Method: clone
    // Description: Clones this VarDotCurve
    // Arguments: none
    // Return Value: cloned object
    ////////////////////////////////////////////////////////////////////////

    public VarDotCurve clone()
    {
        try
        {
            // super.clone() copies the fields shallowly. copyFrom then gives the copy its own
            // lists and its own cloned curves.
            VarDotCurve o = (VarDotCurve)super.clone();
            o.copyFrom(this);
            return o;
        }
        catch (CloneNotSupportedException ce)
        {
            // This class implements Cloneable, so this branch cannot be reached.
            throw new InternalError();
        }
    }
}
