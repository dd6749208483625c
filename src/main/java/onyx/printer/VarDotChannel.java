package onyx.printer;

import java.util.Vector;

/**
 * Contains configuration information about a Variable Dot printer's channel. In particular, it
 * contains a collection of the transition curves and the coverage curve.
 */
public class VarDotChannel implements Cloneable
{
    /** The result channel name associated with this Variable Dot channel */
    private String name;
    /** The transition curves */
    private Vector<Curve> transitions;
    /** The coverage curve */
    private Curve coverage;

    /**
     * Creates a new Variable Dot Channel object
     * 
     * @param name
     *            the result channel name associated with this Variable Dot channel
     */
    public VarDotChannel(String name)
    {
        // A null name is stored as empty, but setName can still set it to null later.
        this.name = ((name == null) ? "" : name);
        coverage = null;
        transitions = new Vector<>();
    }

    /**
     * Copy constructor
     * 
     * @param rhs
     *            the Variable Dot Channel object from which to copy
     */
    protected VarDotChannel(VarDotChannel rhs)
    {
        // Starts from an empty name and a fresh list. A null rhs leaves it that way.
        this("");
        copyFrom(rhs);
    }

    /**
     * Sets the result channel name associated with this Variable Dot channel
     * 
     * @param name
     *            the result channel name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets the result channel name associated with this Variable Dot channel
     * 
     * @return the result channel name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the collection of transition curves
     * 
     * @param rhs
     *            the collection to form this object's collection field
     */
    public void setTransitions(Vector<Curve> rhs)
    {
        // The list is cleared before the null check, so passing null empties the transitions.
        transitions.clear();

        if (rhs == null)
        {
            return;
        }

        for (Curve curve : rhs)
        {
            // Each curve is cloned, so the caller's curves and this channel's curves are
            // independent.
            transitions.add(curve.clone());
        }
    }

    /**
     * Gets the collection of transition curves
     * 
     * @return the collection of transition curves
     */
    public Vector<Curve> getTransitions()
    {
        // A new Vector, but it shares this channel's curve instances.
        return new Vector<>(transitions);
    }

    /**
     * Sets the coverage curve
     * 
     * @param rhs
     *            the curve to form this object's coverage field
     */
    public void setCoverage(Curve rhs)
    {
        if (rhs != null)
        {
            // Stores a clone so later changes to rhs do not affect this channel.
            coverage = rhs.clone();
        }
        else
        {
            coverage = null;
        }
    }

    /**
     * Gets the coverage curve
     * 
     * @return the coverage curve
     */
    public Curve getCoverage()
    {
        if (coverage != null)
        {
            // Returns a clone so callers cannot change the stored coverage curve.
            return coverage.clone();
        }

        return null;
    }

    /**
     * {@inheritDoc} Provides the name associated with the channel
     */
    @Override
    public String toString()
    {
        return getName();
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
        if (!(other instanceof VarDotChannel))
        {
            return false;
        }

        VarDotChannel rhs = (VarDotChannel)other;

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

        // The transition comparison ignores order: the sizes must match and each curve here must
        // appear in rhs.
        if (transitions.size() != rhs.transitions.size())
        {
            return false;
        }

        for (Curve curve : transitions)
        {
            if (!rhs.transitions.contains(curve))
            {
                return false;
            }
        }

        // Two null coverage curves compare equal. One null against one non-null compares unequal.
        if (coverage == null)
        {
            if (rhs.coverage != null)
            {
                return false;
            }
        }
        else if (!coverage.equals(rhs.coverage))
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

        // Objects
        result = 37 * result + ((name == null) ? 0 : name.hashCode());
        result = 37 * result
            + ((transitions == null) ? 0 : transitions.hashCode());
        result = 37 * result + ((coverage == null) ? 0 : coverage.hashCode());

        return result;
    }

    /**
     * Copies field values from the specified Variable Dot Channel object into this object
     * 
     * @param rhs
     *            the object from which to copy field values
     */
    protected void copyFrom(VarDotChannel rhs)
    {
        if (rhs == null)
        {
            return;
        }

        name = rhs.name;

        // A new Vector must replace the field before setTransitions clears it. After super.clone
        // the field still points at the source's Vector, and clearing that would wipe the source's
        // transitions.
        transitions = new Vector<>();

        setTransitions(rhs.transitions);
        // Passes through setCoverage so the coverage curve is cloned, or becomes null when rhs has
        // none.
        setCoverage(rhs.coverage);
    }

    /**
     * Creates a clone of this object
     * 
     * @return the clone of this object
     */
    @Override
    public VarDotChannel clone()
    {
        VarDotChannel clone = null;

        try
        {
            clone = (VarDotChannel)super.clone();
            // copyFrom gives the clone its own transitions list and its own cloned curves.
            clone.copyFrom(this);
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen because the class implements Cloneable.
            throw new InternalError();
        }

        return clone;
    }
}
