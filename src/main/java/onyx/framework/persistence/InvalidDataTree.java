package onyx.framework.persistence;

/**
 * Thrown when stored data cannot be read as a data tree.
 */
public class InvalidDataTree extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Carries a message only; no cause is kept.
   */
  public InvalidDataTree( final String message )
  {
    super( message );
  }
}
