package onyx.repository;

import onyx.framework.repository.NamedNode;

/**
 * Maps a single integer LabelChannel to and from its node.
 */
public class LabelChannelParser
{
   public static final String TAG_LABELCHANNEL   = "LabelChannel";

   /**
    * Loads a LabelChannel value from a given "LabelChannel" node
    *
    * @param lblChNode The "LabelChannel" node
    * @return The LabelChannel value
    */
   public static int load(NamedNode lblChNode)
   {
      if (lblChNode == null) {
         // 0 stands for absent. save writes nothing for 0, so it round-trips.
         return 0;
      }

      String lblChStr = lblChNode.getAttribute("value");
      // A missing or non-numeric value throws NumberFormatException, unlike the DefaultParser
      // calls elsewhere.
      return Integer.parseInt(lblChStr);
   }

   /**
    * Saves a LabelChannel value into a given InkCfg node
    *
    * @param LblChVal The value
    * @param inkCfg The InkCfg node in which to place the serialized LabelChannel
    */
   public static void save(int LblChVal, NamedNode inkCfg)
   {
      if (LblChVal == 0 || inkCfg == null) {
         return;
      }

      NamedNode lblChNode = inkCfg.createNamedNode(TAG_LABELCHANNEL);
      lblChNode.setAttribute("value", String.valueOf(LblChVal));
      lblChNode.addTo(inkCfg);
   }
}
