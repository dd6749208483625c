/*
 * A messenger message of type MESSAGE_REFRESH_REQUESTED that says what to refresh. The
 * single-argument constructor leaves sourceToRefresh null, and only the two-argument constructor
 * attaches a source.
 */
package onyx.core.source;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class RefreshRequestedMessage extends Message
{
   public static final MessageType MESSAGE_REFRESH_REQUESTED = new MessageType("onyx.core.source.REFRESH_REQUESTED");
   
   public static enum RefreshType
   {
   	ALL,
   	SELECTED,
   	SOURCE
   }
   
   public final RefreshType refreshType;
   private ISource sourceToRefresh = null;
   
   public RefreshRequestedMessage(RefreshType type)
   {
      super(MESSAGE_REFRESH_REQUESTED);
      refreshType=type;
   }
   
   public RefreshRequestedMessage(RefreshType type, ISource sourceToRefresh)
   {
      super(MESSAGE_REFRESH_REQUESTED);
      refreshType=type;
      this.sourceToRefresh = sourceToRefresh;
   }
   
   public ISource getSourceToRefresh() 
   {
		return sourceToRefresh;
	}
}
