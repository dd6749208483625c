/*
 * Supplies a tree node that groups one mode's data of a single CMSType under a localized category
 * label, for display in a Swing tree. The category labels are looked up once per instance, when
 * the fields are initialized, and toString picks one of them by the node's type. Children are not
 * stored ahead of time: getChildCount rebuilds the child list from the mode each time it runs, and
 * getChildAt and getIndex read that list. The node's parent is the mode itself, cast to
 * WorkflowMode.
 */
package onyx.mediamanager.media;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

@LanguageResourceKey( "mediamanager/media" )
public class CMS_Mode extends DefaultMutableTreeNode
{
   /**
    * Each label is resolved through ResourceProvider against this object's runtime class, so a
    * subclass would look its keys up under its own class; ICC and ICC2STEP both read the "iccs"
    * key and therefore show the same label.
    */
   private final String LINEAR      = getString( "linearizations" );
   private final String INKLIMIT    = getString( "ink_limits" );
   private final String GREYBAL     = getString( "grey_bals" );
   private final String LNMODEL     = getString( "ln_models" );
   private final String GBMODEL     = getString( "gb_models" );
   private final String ICC         = getString( "iccs" );
   private final String ICC2STEP    = getString( "iccs" );
   private final String ICCLINK     = getString( "icc_links" );
   private final String ICCSCANNER  = getString( "icc_scanners" );
   private final String GCR         = getString( "gcrs" );
   private final String ASEP        = getString( "aseps" );
   private final String GBPROFILE   = getString( "gb_profiles" );
   private final String GCRPROFILE  = getString( "gcr_profiles" );
   private final String DPCONFIG    = getString( "dp_configs" );
   private final String LNCALB      = getString( "ln_calbs" );
   private final String SCET        = getString( "scet" );
   private final String INKRES      = getString( "ink_res" );
   private final String G7          = getString( "grayscale_calibration_curve" );
   private final String G7_UPDATE   = getString( "grayscale_verification" );
   private final String CC_BASELINE = getString( "colorcheck_baseline" );
   private final String CC_SWATCH   = getString( "colorcheck_swatch" );

   /**
    * The mode whose data this node lists; getParent requires it to be a WorkflowMode.
    */
   public IMode mode;
   public CMSType type;
   /**
    * Children of the last getChildCount call; it stays empty until that method has run at least
    * once.
    */
   private ArrayList<ModeDataNode> dataList;

   public CMS_Mode( IMode mode, CMSType type )
   {
      dataList = new ArrayList<ModeDataNode>();
      this.mode = mode;
      this.type = type;
   }

   private String getString( String key )
   {
      return ResourceProvider.Factory.getInstance().getString( getClass(), key );
   }

   @Override
   public String toString()
   {
      // A type that none of the branches below matches leaves the label empty; a null type throws
      // a NullPointerException at the first equals call.
      String str = "";

      if ( type.equals( CMSType.LINEAR ) ) {
         str = LINEAR;
      }
      else if ( type.equals( CMSType.INKLIMIT ) ) {
         str = INKLIMIT;
      }
      else if ( type.equals( CMSType.GREYBAL ) ) {
         str = GREYBAL;
      }
      else if ( type.equals( CMSType.LNMODEL ) ) {
         str = LNMODEL;
      }
      else if ( type.equals( CMSType.GBMODEL ) ) {
         str = GBMODEL;
      }
      else if ( type.equals( CMSType.ICC ) ) {
         str = ICC;
      }
      else if ( type.equals( CMSType.ICC2STEP ) ) {
         str = ICC2STEP;
      }
      else if ( type.equals( CMSType.ICCLINK ) ) {
         str = ICCLINK;
      }
      else if ( type.equals( CMSType.ICCSCANNER ) ) {
         str = ICCSCANNER;
      }
      else if ( type.equals( CMSType.GCR ) ) {
         str = GCR;
      }
      else if ( type.equals( CMSType.ASEP ) ) {
         str = ASEP;
      }
      else if ( type.equals( CMSType.GBPROFILE ) ) {
         str = GBPROFILE;
      }
      else if ( type.equals( CMSType.GCRPROFILE ) ) {
         str = GCRPROFILE;
      }
      else if ( type.equals( CMSType.DPCONFIG ) ) {
         str = DPCONFIG;
      }
      else if ( type.equals( CMSType.LNCALB ) ) {
         str = LNCALB;
      }
      else if ( type.equals( CMSType.SCET ) ) {
         str = SCET;
      }
      else if ( type.equals( CMSType.INKRESTRICTION ) ) {
         str = INKRES;
      }
      else if ( type.equals( CMSType.G7 ) ) {
         str = G7;
      }
      else if ( type.equals( CMSType.G7_UPDATE ) ) {
         str = G7_UPDATE;
      }
      else if ( type.equals( CMSType.CCBASELINE ) ) {
         str = CC_BASELINE;
      }
      else if ( type.equals( CMSType.CCSWATCHDEF ) ) {
         str = CC_SWATCH;
      }
      return str;
   }

   public boolean getAllowsChildren()
   {
      return true;
   }

   /**
    * Clears and refills dataList on every call, so the count and the children always reflect the
    * mode's current data; only entries whose isValid returns true become child nodes. For example,
    * three ICC entries and two two-step entries, one of them invalid, give a count of 4 under
    * either an ICC node or an ICC2STEP node.
    */
   public int getChildCount()
   {
      dataList.clear();
      Collection<IModeData> dataList2;
      // ICC and two-step ICC data are listed together under either node
      if ( type.equals( CMSType.ICC ) || type.equals( CMSType.ICC2STEP ) ) {
         dataList2 = mode.getModeData( CMSType.ICC );
         dataList2.addAll( mode.getModeData( CMSType.ICC2STEP ) );
      }
      else {
         dataList2 = mode.getModeData( type );
      }

      int counter = 0;
      for ( IModeData mediaData: dataList2 ) {
         if ( mediaData.isValid() ) {
            dataList.add( new ModeDataNode( mediaData ) );
            counter++;
         }
      }
      return dataList.size();
   }

   /**
    * Reads the list built by the last getChildCount call; an index at or beyond that count throws
    * IndexOutOfBoundsException.
    */
   public TreeNode getChildAt( int index )
   {
      return dataList.get( index );
   }

   public int getIndex( TreeNode data )
   {
      // The cast means any argument that is not a ModeDataNode throws ClassCastException instead
      // of returning -1.
      return dataList.indexOf( ( ModeDataNode ) data );
   }

   public boolean isLeaf()
   {
      // Goes through getChildCount, so checking for a leaf also rebuilds the child list.
      return getChildCount() == 0;
   }

   public TreeNode getParent()
   {
      // The cast throws ClassCastException if the mode is not a WorkflowMode.
      return ( WorkflowMode ) mode;
   }
}
