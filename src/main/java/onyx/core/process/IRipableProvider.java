package onyx.core.process;

import java.util.Collection;

/**
 * Something on a page that is made of ripables, e.g. a tile and the sources placed on it.
 */
public interface IRipableProvider {

  /**
   * @return all ripables of this object
   */
  Collection<IRipable> getAllRipables();

}
