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
