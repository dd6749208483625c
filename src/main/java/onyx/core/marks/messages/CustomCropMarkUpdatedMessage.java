package onyx.core.marks.messages;

import onyx.core.marks.ISourceMarkFactory;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Standard message sent by a {@link ISourceMarkFactory} if it was just created or updated.
 *
 */
public class CustomCropMarkUpdatedMessage extends Message
{
   /**
    * Message Type
    */
   public static final MessageType CUSTOM_CROP_MARK_UPDATED =
         new MessageType("onyx.core.marks.messages.CustomCropMarkUpdatedMessage");

   /**
    * Holds the factory exactly as passed; it is never null-checked here, so receivers must handle
    * a null mark themselves.
    */
   private final ISourceMarkFactory mark;

   /**
    * Create a new Message with the provided parameters
    * 
    * @param custom
    *           the custom mark that was updated.
    */
   public CustomCropMarkUpdatedMessage(ISourceMarkFactory custom)
   {
      // One message type covers both creation and update, so receivers cannot tell the two apart
      // from the message alone.
      super(CUSTOM_CROP_MARK_UPDATED);
      mark = custom;
   }

   /**
    * @return the updated mark
    */
   public ISourceMarkFactory getUpdatedMark()
   {
      return mark;
   }
}
