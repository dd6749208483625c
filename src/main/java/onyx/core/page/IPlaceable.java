package onyx.core.page;

import java.awt.Dimension;

/**
 * Something with a size that can be placed on a page.
 */
public interface IPlaceable
{
   /** The size in the layout's mm units. */
   public Dimension getSize();
}
