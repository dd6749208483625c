package onyx.core.marks.messages;

import onyx.core.marks.ISourceMarkFactory;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Standard message sent by a {@link ISourceMarkFactory} if it was just deleted.
 *
 */
public class CustomCropMarkDeletedMessage extends Message
{
   /**
    * Message Type
    */
   public static final MessageType CUSTOM_CROP_MARK_DELETED = new MessageType(
         "onyx.core.marks.messages.CustomCropMarkDeletedMessage");

   /**
    * Holds the factory exactly as passed; it is never null-checked here, so receivers must handle
    * a null mark themselves.
    */
   private final ISourceMarkFactory mark;

   /**
    * Create a new Message with the provided parameters
    *
    * @param custom
    *           the custom crop mark that was deleted
    */
   public CustomCropMarkDeletedMessage(ISourceMarkFactory custom)
   {
      // Every instance carries the single shared type constant, so listeners can filter on it by
      // identity.
      super(CUSTOM_CROP_MARK_DELETED);
      mark = custom;
   }

   /**
    * @return the deleted mark
    */
   public ISourceMarkFactory getDeletedMark()
   {
      return mark;
   }
}
