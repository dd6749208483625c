/*
 * Holds an integer drop adjustment for one channel string. The channel is fixed once constructed
 * while the adjustment can be changed, and equality and hashing both use the two values, with two
 * null channels counting as equal.
 */
package onyx.printer;

public class DropAdjust implements Cloneable
{
	private String channel;
	private int dropAdjust;
	
	public DropAdjust(String channel, int dropAdjust) 
	{
		this.channel = channel;
		this.dropAdjust = dropAdjust;
	}

	public String getChannel()
	{ 
		return channel;
	}
	
	public int getDropAdjust()
	{ 
		return dropAdjust;
	}

	public void setDropAdjust(int dropAdjust)
	{ 
		this.dropAdjust = dropAdjust;
	}

	public String toString()
	{
		return channel + " " + dropAdjust;
	}
	
	public DropAdjust clone()
	{
		try
		{
			DropAdjust adjust = (DropAdjust)super.clone();
			adjust.channel = channel;
			adjust.dropAdjust = dropAdjust;
			return adjust;
		}
		catch(CloneNotSupportedException e)
		{
			// Allowed, do nothing
		}
		throw new InternalError();
	}
	
	public boolean equals(Object obj)
	{
		if(obj == this) return true;
		if(obj instanceof DropAdjust)
		{
			DropAdjust adjust = (DropAdjust)obj;
			if(dropAdjust != adjust.dropAdjust) return false;
			if((channel != null) && (adjust.channel != null))
			{
				if(!channel.equals(adjust.channel)) return false;
			}
			else if((channel != null) || (adjust.channel != null)) return false;
			
			return true;
		}
		return false;
	}
	
	public int hashCode()
	{
		// Combines the channel's hash with the adjustment as 29 * channelHash + dropAdjust; for
		// example, a null channel with an adjustment of 3 hashes to 3.
		return 29 * (channel != null? channel.hashCode(): 0) + dropAdjust;
	}
}
