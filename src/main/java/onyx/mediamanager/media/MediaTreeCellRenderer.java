/*
 * Renders the media tree's nodes, choosing an icon and a grayed disabled icon from the node's kind
 * and, for mode data, from its CMSType. The constructor loads every icon once and derives each
 * disabled version with GrayFilter, so rendering itself does no image loading. A caller can set a
 * highlight path, and the node at its end is then painted with a translucent selection color even
 * while unselected. For ICC-family data the label gets a formatted creation date, and mode data
 * marked as default is returned wrapped in a panel with a check icon on its left.
 */
package onyx.mediamanager.media;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.modedata.ICCModeData;
import onyx.printer.modedata.ICCRevisedModeData;

@LanguageResourceKey( "mediamanager/media" )
public class MediaTreeCellRenderer extends DefaultTreeCellRenderer
{
   private ImageIcon mediaGroupIcon;
   private ImageIcon mediaIcon;
   private ImageIcon modeIcon;
   private ImageIcon dataIcon;
   private ImageIcon linearizationIcon;
   private ImageIcon inkLimitIcon;
   private ImageIcon greyBalanceIcon;
   private ImageIcon iccIcon;
   private ImageIcon gcrIcon;
   private ImageIcon sepsIcon;
   private ImageIcon inkResIcon;
   private ImageIcon dotPatternIcon;
   private ImageIcon lockIcon;
   private ImageIcon spotEngineIcon;
   private ImageIcon g7Icon;

   private ImageIcon mediaGroupIconDisabled;
   private ImageIcon mediaIconDisabled;
   private ImageIcon modeIconDisabled;
   private ImageIcon dataIconDisabled;
   private ImageIcon linearizationIconDisabled;
   private ImageIcon inkLimitIconDisabled;
   private ImageIcon greyBalanceIconDisabled;
   private ImageIcon iccIconDisabled;
   private ImageIcon gcrIconDisabled;
   private ImageIcon sepsIconDisabled;
   private ImageIcon inkResIconDisabled;
   private ImageIcon dotPatternIconDisabled;
   private ImageIcon lockIconDisabled;
   private ImageIcon spotEngineIconDisabled;
   private ImageIcon g7IconDisabled;

   /**
    * Set from outside; only its last path component is compared when painting, and null turns
    * highlighting off.
    */
   private TreePath highlightPath;

   /**
    * Captured lazily on the first render, so they come from the look and feel active at that time.
    */
   private Color selectionColor = null;
   private Color nonSelectionColor = null;

   private JLabel defaultLabel;
   /**
    * Reused for every default node instead of being built per cell, so its contents must be
    * cleared before each use.
    */
   private JPanel defaultPanel;

   public MediaTreeCellRenderer()
   {
      mediaGroupIcon     = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/mediagroup.png" );
      mediaIcon          = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/media.png" );
      modeIcon           = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/mode.png" );
      dataIcon           = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/modedata.png" );
      linearizationIcon  = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/linearization.png" );
      inkLimitIcon       = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/inkLimit.png" );
      greyBalanceIcon    = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/greyBalance.png" );
      iccIcon            = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/icc.png" );
      gcrIcon            = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/gcr.png" );
      sepsIcon           = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/seps.png" );
      inkResIcon         = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/inkrestriction.png" );
      dotPatternIcon     = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/dotPattern.png" );
      lockIcon           = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/lock.png" );
      spotEngineIcon     = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/spotColorEngine.png" );
      g7Icon             = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/g7.png" );

      mediaGroupIconDisabled     = new ImageIcon( GrayFilter.createDisabledImage( mediaGroupIcon.getImage() ) );
      mediaIconDisabled          = new ImageIcon( GrayFilter.createDisabledImage( mediaIcon.getImage() ) );
      modeIconDisabled           = new ImageIcon( GrayFilter.createDisabledImage( modeIcon.getImage() ) );
      dataIconDisabled           = new ImageIcon( GrayFilter.createDisabledImage( dataIcon.getImage() ) );
      linearizationIconDisabled  = new ImageIcon( GrayFilter.createDisabledImage( linearizationIcon.getImage() ) );
      inkLimitIconDisabled       = new ImageIcon( GrayFilter.createDisabledImage( inkLimitIcon.getImage() ) );
      greyBalanceIconDisabled    = new ImageIcon( GrayFilter.createDisabledImage( greyBalanceIcon.getImage() ) );
      iccIconDisabled            = new ImageIcon( GrayFilter.createDisabledImage( iccIcon.getImage() ) );
      gcrIconDisabled            = new ImageIcon( GrayFilter.createDisabledImage( gcrIcon.getImage() ) );
      sepsIconDisabled           = new ImageIcon( GrayFilter.createDisabledImage( sepsIcon.getImage() ) );
      inkResIconDisabled         = new ImageIcon( GrayFilter.createDisabledImage( inkResIcon.getImage() ) );
      dotPatternIconDisabled     = new ImageIcon( GrayFilter.createDisabledImage( dotPatternIcon.getImage() ) );
      lockIconDisabled           = new ImageIcon( GrayFilter.createDisabledImage( lockIcon.getImage() ) );
      spotEngineIconDisabled     = new ImageIcon( GrayFilter.createDisabledImage( spotEngineIcon.getImage() ) );
      g7IconDisabled             = new ImageIcon( GrayFilter.createDisabledImage( g7Icon.getImage() ) );

      ImageIcon defaultIcon = ImageUtil.createImageIcon( MediaTreeCellRenderer.class, "images/vml_check.png" );
      defaultLabel = new JLabel( defaultIcon );

      defaultPanel = new JPanel();
      defaultPanel.setOpaque( false );
      // Both the panel and the renderer are non-opaque, so the tree's own background shows behind
      // the check icon and the cell.
      defaultPanel.setLayout( new StackedBorderLayout( 2,2 ) );
      setOpaque( false );
   }

   public void setHighlightPath( TreePath path )
   {
      highlightPath = path;
   }

   public TreePath getHighlightPath()
   {
      return highlightPath;
   }

   public Component getTreeCellRendererComponent( JTree tree, Object value, boolean isSelected, boolean expanded, 
                                                  boolean leaf, int row, boolean hasFocus )
   {
      // The superclass sets the text from the value's toString and applies the selection state;
      // DefaultTreeCellRenderer returns this renderer itself, and that is the component placed in
      // the default panel below.
      Component c = super.getTreeCellRendererComponent( tree, value, isSelected, expanded, leaf, row, hasFocus );
      if ( selectionColor == null ) {
         Color cur = getBackgroundSelectionColor();
         // Keeps the selection RGB at alpha 192 of 255, about 75% opaque. For example, a selection
         // color of (51,153,255) becomes (51,153,255,192).
         selectionColor = new Color( cur.getRed(), cur.getGreen(), cur.getBlue(), 192 );
         nonSelectionColor = getBackgroundNonSelectionColor();
      }

      // Compared by identity, so only the same object as the path's last component is highlighted,
      // not an equal one. The non-selection background is reset on every call because the renderer
      // is shared by all rows.
      if ( highlightPath != null && value == highlightPath.getLastPathComponent() ) {
         setBackgroundNonSelectionColor( selectionColor );
      }
      else {
         setBackgroundNonSelectionColor( nonSelectionColor );
      }

      if ( value != null ) {
         if ( value instanceof IMediaGroup || value instanceof IMediaGroup ) {
            setIcon( mediaGroupIcon );
            setDisabledIcon( mediaGroupIconDisabled );
         }
         else if ( value instanceof IMedia || value instanceof IMedia ) {
            setIcon( mediaIcon );
            setDisabledIcon( mediaIconDisabled );
         }
         else if ( value instanceof CMS_Mode || value instanceof CMS_Mode ) {
            setIcon( mediaGroupIcon );
            setDisabledIcon( mediaGroupIconDisabled );
         }
         else if ( value instanceof IMode || value instanceof IMode ) {
            setIcon( modeIcon );
            setDisabledIcon( modeIconDisabled );
         }
         else if ( value instanceof IModeData || value instanceof ModeDataNode ) {
            IModeData modeData;
            if ( value instanceof IModeData ) {
               modeData = (IModeData)value;
            }
            else {
               modeData = ((ModeDataNode)value).getModeData();
            }

            defaultPanel.removeAll();

            CMSType type = modeData.getType();

            if ( type == CMSType.INKLIMIT ) {
               setIcon( inkLimitIcon );
               setDisabledIcon( inkLimitIconDisabled );
            }
            else if ( type == CMSType.LINEAR || type == CMSType.LNMODEL || type == CMSType.LNCALB ) {
               setIcon( linearizationIcon );
               setDisabledIcon( linearizationIconDisabled );
            }
            else if ( type == CMSType.GREYBAL || type == CMSType.GBPROFILE ) {
               setIcon( greyBalanceIcon );
               setDisabledIcon( greyBalanceIconDisabled );
            }
            else if ( type == CMSType.ICC || type == CMSType.ICCLINK || type == CMSType.ICCSCANNER || type == CMSType.ICC2STEP ) {
               // The cast below assumes ICC data is an ICCModeData and two-step data is an
               // ICCRevisedModeData; links and scanner profiles keep an empty date, which still
               // fills the format's second argument.
               String creationDate = "";
               if ( type == CMSType.ICC ) {
                  creationDate = ((ICCModeData)modeData).getCreationDate();
               }
               else if ( type == CMSType.ICC2STEP ) {
                  creationDate = ((ICCRevisedModeData)modeData).getCreationDate();
               }
               // The "icc_date_fmt" pattern gets the label already set by the superclass as its
               // first argument and the date as its second.
               setText( String.format( getString( "icc_date_fmt" ), getText(), creationDate ) );

               // Encrypted ICC-family data shows a lock icon in place of the ICC icon.
               if ( modeData.isEncrypted() ) {
                  setIcon( lockIcon );
                  setDisabledIcon( lockIconDisabled );
               }
               else {
                  setIcon( iccIcon );
                  setDisabledIcon( iccIconDisabled );
               }
            }
            else if ( type == CMSType.GCR || type == CMSType.GCRPROFILE ) {
               setIcon( gcrIcon );
               setDisabledIcon( gcrIconDisabled );
            }
            else if ( type == CMSType.ASEP ) {
               setIcon( sepsIcon );
               setDisabledIcon( sepsIconDisabled );
            }
            else if ( type == CMSType.DPCONFIG ) {
               setIcon( dotPatternIcon );
               setDisabledIcon( dotPatternIconDisabled );
            }
            else if ( type == CMSType.SCET ) {
               setIcon( spotEngineIcon );
               setDisabledIcon( spotEngineIconDisabled );
            }
            else if ( type == CMSType.INKRESTRICTION ) {
               setIcon( inkResIcon );
               setDisabledIcon( inkResIconDisabled );
            }
            else if ( type == CMSType.G7 || type == CMSType.G7_UPDATE ) {
               setIcon( g7Icon );
               setDisabledIcon( g7IconDisabled );
            }
            else {
               setIcon( dataIcon );
               setDisabledIcon( dataIconDisabled );
            }

            // Emptying the shared panel first keeps the check label and the renderer from piling
            // up across calls.
            defaultPanel.removeAll();
            // For default data the panel, not the renderer, is returned, so the tree draws the
            // check icon to the left of the normal cell.
            if ( modeData.isDefault() ) {
               defaultPanel.add( defaultLabel, BorderLayout.WEST );
               defaultPanel.add( c );
               return defaultPanel;
            }
         }
      }

      // Every other case, including null values and data that is not the default, returns the
      // renderer itself.
      return this;
   }
   
   /**
    * Looks up localized text under this object's runtime class, the same way CMS_Mode does.
    */
   private String getString( String key )
   {
      return ResourceProvider.Factory.getInstance().getString( getClass(), key );
   }
}
