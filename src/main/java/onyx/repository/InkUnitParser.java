/*
 * Reads and writes one ink unit as a node whose children Res, Channel, BaseCount, DotVolume and
 * Units carry its settings, with Units holding numbered attributes U0, U1, .... load needs all
 * five children and builds an InkUnit from them, taking the unit name from the node's own name.
 * save writes the same five children under a node named after the unit. InkConfigParser calls both
 * for its single and multiple unit layouts.
 */
package onyx.repository;

import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.InkUnit;

public abstract class InkUnitParser
{
   /**
    *  Loads an InkUnit object from a given XML node
    *
    *  @param ink XML representing an InkUnit object
    *  @return The InkUnit object
    */
   public static InkUnit load(NamedNode ink)
   {
      if (ink == null) {
         return null;
      }

      // The node name becomes the unit name, e.g. InkUnit0 from a multiple-unit save. The defaults
      // below apply when a required child exists but its value is empty: res and channel stay
      // empty, count stays 1 and volume stays 50.0.
      String name    = ink.getName();
      String res     = "";
      String channel = "";
      int count      = 1;
      double vol     = 50.0;
      int[] units    = null;

      //Res
      NamedNode n = ink.getChild("Res");
      // Each of the five children is required: if any is missing, the whole unit is rejected with
      // null, and InkConfigParser then skips it.
      if (n != null) {
         String str = n.getAttribute("value");
         if (str != null &&
             str.length() > 0)
         {
            res = str;
         }
      }
      else { return null; }

      //Channel
      n = ink.getChild("Channel");
      if (n != null) {
         String str = n.getAttribute("value");
         if (str != null &&
             str.length() > 0)
         {
            channel = str;
         }
      }
      else { return null; }

      //BaseCount
      n = ink.getChild("BaseCount");
      if (n != null) {
         String str = n.getAttribute("value");
         if (str != null &&
             str.length() > 0)
         {
            count = DefaultParser.parseInt(str);
         }
      }
      else { return null; }

      //DotVolume
      n = ink.getChild("DotVolume");
      if (n != null) {
         String str = n.getAttribute("value");
         if (str != null &&
             str.length() > 0)
         {
            vol = DefaultParser.parseDouble(str);
         }
      }
      else { return null; }

      //Units
      n = ink.getChild("Units");
      if (n != null) {
         // The array length is the Units node's attribute count, and slot i reads attribute U{i};
         // missing or empty slots stay 0. E.g. U0="3" and U2="5" give length 2 and [3, 0], since
         // U2 is never read. Any other attribute on the node also lengthens the array.
         Map attrs = n.getAttributes();
         int size = attrs.size();
         units = new int[size];
         for (int i = 0; i < size; i++) {
            String str = (String)attrs.get("U" + i);
            if (str != null &&
                str.length() > 0)
            {
               units[i] = DefaultParser.parseInt(str);
            }
         }
      }
      else { return null; }

      return new InkUnit(name, res, channel, count, vol, units);
   }

   /**
    *  Saves an InkUnit object into an XML node
    *
    *  @param iunit The InkUnit object to be saved
    *  @param inkRoot XML node on which to serialize the object
    */
   public static void save(InkUnit iunit, NamedNode inkRoot)
   {
      // Precondition: iunit and inkRoot must be non-null and getUnits() must return an array. A
      // null or blank name falls back to "InkUnit", the same tag InkConfigParser's single-unit
      // load looks for.
      String iUnitName = iunit.getName();
      if (iUnitName == null || iUnitName.trim().isEmpty()) {
         iUnitName = "InkUnit";
      }

      NamedNode iunitNode = inkRoot.createNamedNode(iUnitName);
      NamedNode resNode = iunitNode.createNamedNode(
                                        "Res");
      resNode.setAttribute("value", iunit.getRes());
      resNode.addTo(iunitNode);

      NamedNode chNode = iunitNode.createNamedNode(
                                      "Channel");
      chNode.setAttribute("value", iunit.getChannel());
      chNode.addTo(iunitNode);

      NamedNode bcNode = iunitNode.createNamedNode(
                                      "BaseCount");
      bcNode.setAttribute("value",
                          String.valueOf(iunit.getBaseCount()));
      bcNode.addTo(iunitNode);

      NamedNode dvNode = iunitNode.createNamedNode("DotVolume");
      dvNode.setAttribute("value", 
                          DefaultParser.standardizeFloat(String.valueOf(iunit.getDotVolume())));
      dvNode.addTo(iunitNode);

      // Units are written as U0 to U(n-1) without gaps, so load, which sizes its array by the
      // attribute count, reads exactly n values back.
      NamedNode unitsNode = iunitNode.createNamedNode("Units");
      int[] units = iunit.getUnits();
      for (int i = 0; i < units.length; i++) {
         String un = "U" + i;
         unitsNode.setAttribute(un, String.valueOf(units[i]));
      }
      unitsNode.addTo(iunitNode);
      // The unit node is attached to inkRoot only after all five children are in place.
      iunitNode.addTo(inkRoot);
   }
}
