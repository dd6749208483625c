/*
 * Pairs an ink channel name with a restriction value. The value can change later, but the channel
 * is fixed at construction. Equality and the hash code rest on the channel alone, so a set holds
 * at most one restriction per channel.
 */
package onyx.printer;

/**
 * The ink restriction (limit, 0-255) of one ink channel.
 */
public class InkRestriction implements Cloneable
{
    private String channel;
    private int restriction;

    public InkRestriction(String channel, int restriction)
    {
        this.channel = channel;
        this.restriction = restriction;
    }

    public String getChannel()
    {
        return channel;
    }

    public int getRestriction()
    {
        return restriction;
    }

    public void setRestriction(int restriction)
    {
        this.restriction = restriction;
    }

    /** Restrictions are equal when they are for the same channel. */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof InkRestriction))
            return false;
        String other = ((InkRestriction) obj).channel;
        // Two restrictions for the same channel with different values are equal, and two null
        // channels are equal too.
        return channel == null ? other == null : channel.equals(other);
    }

    @Override
    public int hashCode()
    {
        return channel == null ? 0 : channel.hashCode();
    }

    @Override
    public InkRestriction clone()
    {
        try
        {
            return (InkRestriction) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

}
