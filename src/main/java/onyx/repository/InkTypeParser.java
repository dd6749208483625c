package onyx.repository;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.InkType;

/**
 * Reads and writes one InkType, where the node name is the type and the attributes hold the ink
 * name and durability.
 */
public abstract class InkTypeParser
{
   public static final String TAG_DURABILITY     = "durability";

   /**
    *  Loads an InkType object from a given "InkType" node
    *  The node contains the ink name, durability, and type
    * 
    *  @param inkType The XML node representing an InkType
    *  @return The InkType object
    */
	public static InkType load(NamedNode inkType)
	{
      if (inkType == null)
      {
         return null;
      }

      String inkName = inkType.getAttribute("value");
      // A node with no ink name or no durability yields null rather than a partial object.
      if (inkName == null ||
          inkName.length() == 0)
      {
         return null;
      }

      String durStr = inkType.getAttribute(TAG_DURABILITY);
      if (durStr == null ||
          durStr.length() == 0)
      {
         return null;
      }

      double dur = DefaultParser.parseDouble(durStr);

      return new InkType(inkType.getName(), inkName, dur);
	}
	
   /**
    *  Saves an InkType object into a given "InkType" node
    * 
    *  @param inkType The InkType object to be saved
    *  @param inkTypeRoot The "InkType" node container
    */
	public static void save(InkType inkType, NamedNode inkTypeRoot)
   {
      if (inkType != null && inkTypeRoot != null) {
         // The type becomes the element name, so it must be a valid node name. load reads it back
         // through getName().
         NamedNode typeNode = inkTypeRoot.createNamedNode(inkType.getType());
         typeNode.setAttribute("value", inkType.getName());
         typeNode.setAttribute(TAG_DURABILITY, 
                 DefaultParser.standardizeFloat(String.valueOf(inkType.getDurability())));
         typeNode.addTo(inkTypeRoot);
      }
   }
}
