package onyx.core.page.messages;

/**
 * Told how a page sent for printing ended.
 */
public interface PageStateChangedListener
{
   /** The print was cancelled. */
   public void cancelState();

   /**
    * The print finished.
    *
    * @param success whether it printed
    * @param message text to show the user
    */
   public void finishState(boolean success, String message);
}
