package onyx.core.process;

/**
 * A rip status listener that only wants to hear when the rip has completed.
 */
public interface RipCompleteCallback extends RipStatus.Listener {

  /**
   * Called once the rip has completed.
   */
  void onRipComplete();

  /**
   * Progress updates are ignored; only completion reaches onRipComplete.
   */
  default void ripStatusUpdated(final RipStatus progress) {
  }

  default void ripComplete() {
    onRipComplete();
  }

}
