package onyx.core.process;

/**
 * A rip that could not be started or run by the native RIP (RipObject); the message is the
 * reason, e.g. START_RIP_FAILED.
 */
public class RIPException extends RuntimeException {

  /**
   * Unchecked, so rip calls need not declare it.
   */
  public RIPException(String message) {
    super(message);
  }

}
