package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.PassInfo;

/**
 * Static load and save between the pass information of a media and its "PassInfo" node. Each pass
 * is a child named after the pass, with its plane flags in "value" (hexadecimal, "0x" prefix) and
 * its identity in "id".
 */
public abstract class PassInfoParser
{
   public static final String TAG_PASSINFO = "PassInfo";
   public static final String TAG_ID       = "id";

   /**
    * @param node the "PassInfo" node
    * @return the passes in node order; children without a value are skipped
    */
   public static Collection<PassInfo> load(NamedNode node)
   {
      if (node == null)
      {
         // A missing node gives null, not an empty list.
         return null;
      }
      ArrayList<PassInfo> passes = new ArrayList<PassInfo>();
      for (NamedNode child : node.getChildren())
      {
         String value = child.getAttribute("value");
         if (value == null || value.length() == 0)
         {
            continue;
         }
         // Every "0x" is stripped before parsing in base 16: "0x1f" gives 31.
         int flags = DefaultParser.parseInt(value.replace("0x", ""), 16);
         passes.add(new PassInfo(child.getName(), flags, child.getAttribute(TAG_ID)));
      }
      return passes;
   }

   /**
    * Saves the passes as a "PassInfo" node under the given node.
    */
   public static void save(Collection<PassInfo> passes, NamedNode parent)
   {
      if (passes == null || parent == null)
      {
         return;
      }
      NamedNode node = parent.createNamedNode(TAG_PASSINFO);
      for (PassInfo pass : passes)
      {
         String name = pass.getName();
         // An unnamed pass is saved under PassInfo.PASS_NAME and loads back with that name.
         NamedNode child = node.createNamedNode((name == null || name.length() == 0) ? PassInfo.PASS_NAME : name);
         // Written in lower-case hexadecimal with the prefix load strips: 31 gives "0x1f".
         child.setAttribute("value", "0x" + Integer.toHexString(pass.getValue()));
         if (pass.getID() != null)
         {
            child.setAttribute(TAG_ID, pass.getID());
         }
         child.addTo(node);
      }
      node.addTo(parent);
   }
}
