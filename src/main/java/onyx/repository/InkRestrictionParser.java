package onyx.repository;

import java.util.Iterator;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.InkRestriction;

/**
 * Builds a positional list of InkRestriction objects from an "InkRestrict" node.
 */
public abstract class InkRestrictionParser
{
	/**
    *  Helper method to place the an InkRestriction at a specific index
    *  in a Vector.  There may be cases where the index is larger
    *  than the size of the Vector, so this is used to populate the indices
    *  below that dynamically.
    * 
    *  @param vec Vector to add the restriction
    *  @param index index at which to place the restriction
    *  @param restrict The InkRestriction object
    */
	private static void addRestriction(Vector<InkRestriction> vec, int index, InkRestriction restrict)
   {
		if (vec == null ||
          restrict == null)
      {
         return;
      }

      //If restriction already exists at a different index, avoid duplicating it
      if (!vec.contains(restrict))
      {
          // Growing to an index past the end pads the vector with null up to that index. Slots
          // not filled later stay null.
          if (index >= vec.size())
         {
            if (index >= vec.capacity())
            {
               vec.ensureCapacity(index + 1);
            }
   
            // ensureCapacity may allocate more than index + 1, so the size is set to index + 1
            // rather than to the capacity.
            vec.setSize(index + 1);
         }
      
         // This overwrites whatever sits at the index, including an entry appended earlier without
         // a position.
         vec.set(index, restrict);
      }
   }

   /**
    *  Creates a Vector object representing InkRestrictions from a given
    *  "InkRestrict" node 
    *
    *  @param inkRestrict The "InkRestrict" node
    *  @return The created Vector
    */
	public static Vector<InkRestriction> load(NamedNode inkRestrict)
	{
      // Entries without a position are appended, and ones with a position are placed there. Mixing
      // the two can make a placed entry overwrite an appended one, or land after the padding.
      Vector vec = new Vector();
      if (inkRestrict != null)
      {
   		for (Iterator iter = inkRestrict.getChildren().iterator(); iter.hasNext();)
   		{
            NamedNode node = (NamedNode)iter.next();
         
            //Index at which the restriction should be placed
            int index = -1;
            String val = node.getAttribute("position");
            if (val != null &&
                val.length() > 0)
            {
               index = DefaultParser.parseInt(val);
            }

            //The value of the restriction
            val = node.getAttribute("value");
            if (val != null &&
                val.length() > 0)
            {
               InkRestriction ir = new InkRestriction(node.getName(), 
                                          DefaultParser.parseInt(val));
               // A parsed negative position is treated the same as no position.
               if (index >= 0)
               {
                  addRestriction(vec, index, ir);
               }
               else
               {
                  vec.add(ir);
               }
            }
   		}
      }

		return vec;
	}
}
