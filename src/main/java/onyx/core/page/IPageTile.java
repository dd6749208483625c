package onyx.core.page;

import onyx.core.placement.IPlacementTile;
import onyx.core.process.IRipableProvider;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.utils.Resolution;

/**
 * This is a page tile interface
 * 
 *
 */
public interface IPageTile extends IPlacementTile, IRipableProvider, IVisualProxyProvider
{
   /**
    * Get the preview mode
    * 
    * @return the preview mode as a {@link PreviewMode}
    */
   public PreviewMode getPreviewMode();

   /**
    * Get the current zoom
    * 
    * @return the current zoom (scale factor)
    */
   public double getCurrentZoom();

   /**
    * Is this Selectable?
    * 
    * @return true or false
    */
   public boolean isSelectable();

   
   /**
    * Is this tile moveable
    * 
    * @return true or false
    */
   public boolean isMoveable();
   
   /**
    * Set the moveable
    * 
    * @param moveable true or false
    */
   public void setMoveable(boolean moveable);
   
   /**
    * Is this tile currently selected
    * 
    * @return true or false
    */
   public boolean isSelected();

   /**
    * Sets the selected
    * @param selected true or false
    */
   
   public void setSelected(boolean selected);
   
   /**
    * @param managerResolution the resolution to use
    * @return The source image used to rip during print mode
    */
   public ISourceImage getPrintSourceImage(Resolution managerResolution);

   /**
    * @return The source image used to rip during preview mode
    */
   public ISourceImage getPreviewSourceImage();

   /**
    * @return The source image used to show a preliminary preview. 
    */
   public ISourceImage getStubSourceImage();

   /**
    * A description of this page tile
    * 
    * @return the description
    */
   public String getDescription();
   
   /**
    * Destroy any resources this page tile might use; this should be
    * called (in most cases) before the page tile is destroyed.
    */
   public void cleanup();
}
