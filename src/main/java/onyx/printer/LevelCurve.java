package onyx.printer;

import java.util.Vector;

/**
 * This class holds onto a set of curves which are related to one another for a 
 * particular printer.
 */
public class LevelCurve implements Cloneable
{
    /**
     * Construct a LevelCurve named name.
     * @param name
     */
    public LevelCurve(String name)
    {
        // The list starts empty, and addCurve grows it on demand.
        this.name = name;
        curves = new Vector<Curve>();
    }
    protected LevelCurve(LevelCurve lc)
    {
        // This starts from an empty name and list, which copyFrom then replaces with copies of
        // lc's data.
        this("");
        this.copyFrom(lc);
    }
    /**
     * Set the name of this LevelCurve
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }
    /**
     * Get the name of this LevelCurve
     */
    public String getName()
    {
        return name;
    }
    /**
     * This will add a Curve to this LevelCurve at the given level,
     * growing the list of curves if needed.
     * @param c
     */
    public void addCurve(int level, Curve c)
    {
        if(c == null) return;
        if(level >= curves.size())
        {
            if (level >= curves.capacity())
                curves.ensureCapacity(level+1);
            curves.setSize(level+1);
        }
        curves.set(level,c);
    }
    /**
     * This method will remove all Curves from this LevelCurve
     */
    public void removeAllCurves()
    {
        curves.clear();
    }
    public void removeCurve(int i)
    {
        // An out-of-range index is ignored rather than thrown.
        if(i < 0 || i >= curves.size() ) return;
        curves.removeElementAt(i);
    }
    public void removeCurve(Curve c)
    {
        // This removes only the first matching entry. Later curves shift down one level.
        curves.removeElement(c);
    }
    /**
     * Equality here is dependent on name and Curves being the same.
     */
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o instanceof LevelCurve)
        {
            LevelCurve other = (LevelCurve)o;
            if ((this.name != null)&&(other.name != null))
            {
                if (!this.name.equals(other.name))
                    return false;
            }
            else if ((this.name != null)||(other.name != null))
                return false;
            // Curves are matched by containment, not by position, so two lists holding the same
            // curves at different levels still count as equal.
            if ((this.curves != null)&&(other.curves != null))
            {
                int sz = this.curves.size();
                if(sz != other.curves.size())
                    return false;
                for(int i=0; i<sz; i++)
                {
                    Curve c = this.curves.get(i);
                    if(!other.curves.contains(c))
                        return false;
                }
            }
            else if ((this.curves != null)||(other.curves != null))
                return false;
            return true;
        }
        else return false;
    }
    /**
     * Hash based on the name and the number of curves, since equals ignores curve order.
     */
    public int hashCode()
    {
        int code = 17;
        code = 37*code + ((name == null) ? 0 : name.hashCode());
        code = 37*code + ((curves == null) ? 0 : curves.size());
        return code;
    }
    /**
     * 
     * @return A vector of all the Curves that are associated with this LevelCurve.
     * NOTE: This is a *copy* of the list of curves associated with this LevelCurve.
     */
    public Vector<Curve> getCurves()
    {
        // Callers get a new Vector, so adding to or removing from it leaves this LevelCurve
        // unchanged. The Curve objects inside it are shared, not copied.
        return new Vector<Curve>(curves);
    }
    protected void copyFrom(LevelCurve lc)
    {
        // A null source is ignored, and the current name and curves are kept.
        if(lc == null) return;
        this.name = lc.name;
        // Each curve is cloned, so the copy and the source never share a Curve instance. The null
        // gaps left by addCurve are kept at their levels.
        this.curves = new Vector<Curve>();
        int sz = (lc.curves == null) ? 0 : lc.curves.size();
        if(sz > 0)
        {
            this.curves.setSize(sz);
            for(int i=0; i<sz; i++)
            {
                Curve c = lc.curves.get(i);
                // levels left empty by addCurve stay empty
                this.curves.set(i, (c == null) ? null : c.clone());
            }
        }
    }
    public LevelCurve clone()
    {
        try
        {
            // super.clone shares the curves Vector with this object, so copyFrom has to replace it
            // before the clone is returned.
            LevelCurve lc = (LevelCurve)super.clone();
            lc.copyFrom(this);
            return lc;
        }
        catch(CloneNotSupportedException ex)
        {
            throw new InternalError(); //Can never happen.
        }
    }
    private String name;
    private Vector<Curve> curves;
}
