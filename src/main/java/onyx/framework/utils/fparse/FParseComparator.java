package onyx.framework.utils.fparse;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Shared by every FParseTreeSet node the parser creates.
 */
class FParseComparator implements Serializable, Comparator<Object>
{
   /**
    * One stateless instance is shared; the private constructor prevents others.
    */
   private static final FParseComparator comp = new FParseComparator();
   
   private FParseComparator()
      {
      }
   
   public static final FParseComparator getInstance()
      {
      return(comp);
      }

   // Never reports two elements as equal, so none is dropped as a duplicate
   @Override
   public int compare(Object o1, Object o2)
      {
      // Because it never returns 0, sorted sets keep repeated names, for example several entries
      // with the same field name.
      return(-1);
      }
}
