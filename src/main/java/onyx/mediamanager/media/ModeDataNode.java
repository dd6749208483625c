package onyx.mediamanager.media;

import javax.swing.tree.DefaultMutableTreeNode;

import onyx.printer.IModeData;

/**
 * Leaf of the media tree that shows one mode data entry. Nodes are equal when they show the same
 * mode data, so a selection survives the rebuilding of the child list.
 */
public class ModeDataNode extends DefaultMutableTreeNode
{
   private final IModeData modeData;

   public ModeDataNode( IModeData modeData )
   {
      // False means a mode data node never takes children.
      super( modeData, false );
      this.modeData = modeData;
   }

   public IModeData getModeData()
   {
      return modeData;
   }

   @Override
   public String toString()
   {
      return modeData.getName();
   }

   @Override
   public boolean equals( Object obj )
   {
      return obj instanceof ModeDataNode && modeData.equals( ( ( ModeDataNode ) obj ).modeData );
   }

   @Override
   public int hashCode()
   {
      // This agrees with equals: nodes showing equal mode data hash alike, so they match in hashed
      // sets and maps.
      return modeData.hashCode();
   }
}
