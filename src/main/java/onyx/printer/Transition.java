package onyx.printer;

/**
 * Contains information about a channels tone reproduction curve transition
 */
public class Transition implements Cloneable
{
    /** The channel whose curve transition is being adjusted */
    private String channel;
    /** The new value for the transition */
    private int transition;

    /**
     * Creates a new transition
     * 
     * @param channel
     *            the channel whose curve transition is being adjusted
     * @param transition
     *            the new value for the transition
     */
    public Transition(String channel, int transition)
    {
        // The channel is fixed at construction, since there is no setter for it. Only the
        // transition value can change.
        this.channel = channel;
        this.transition = transition;
    }

    /**
     * Gets the channel whose curve transition is being adjusted
     * 
     * @return the channel whose curve transition is being adjusted
     */
    public String getChannel()
    {
        return channel;
    }

    /**
     * Gets the new transition value
     * 
     * @return the new transition value
     */
    public int getTransition()
    {
        return transition;
    }

    /**
     * Sets the new transition value
     * 
     * @param transition
     *            the new transition value
     */
    public void setTransition(int transition)
    {
        this.transition = transition;
    }
    
    /**
     * {@inheritDoc} Provides the channel and transition value
     */
    @Override
    public String toString()
    {
        // A null channel prints as "null".
        return channel + " (" + transition + ")";
    }

    /**
     * Creates a clone of this object
     * 
     * @return the clone of this object
     */
    @Override
    public Transition clone()
    {
        Transition clone = null;

        try
        {
            clone = (Transition)super.clone();

            // These assignments repeat values that Object.clone already copied. A String channel
            // needs no deeper copy.
            clone.channel = channel;
            clone.transition = transition;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }

        return clone;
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
        if (!(other instanceof Transition))
        {
            return false;
        }

        Transition rhs = (Transition)other;

        // Both the transition value and the channel must match. Two null channels count as equal.
        if (transition != rhs.transition)
        {
            return false;
        }

        // Objects
        if ((channel != null) && (rhs.channel != null))
        {
            if (!channel.equals(rhs.channel))
            {
                return false;
            }
        }
        else if ((channel != null) || (rhs.channel != null))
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

        // Hashes exactly the fields compared in equals.
        result = 37 * result + transition;
        result = 37 * result + ((channel == null) ? 0 : channel.hashCode());

        return result;
    }
}
