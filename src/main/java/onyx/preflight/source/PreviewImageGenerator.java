/*
 * Builds a tile's low-resolution stub and its zoomed preview and onscreen images on a pool thread,
 * then stores them in the tile. Which images get built is decided once, in the constructor. A stub
 * is built only when the tile has none, the page image offers one and the enable_stub_previews
 * property (default true) is on. A preview is built only when the tile has none and the page image
 * offers one. After a preview is stored, a CutFileGenerator is queued on the same pool to derive
 * cut paths from it. The tile's proxy and listeners are told only if something was stored.
 */
package onyx.preflight.source;

import java.awt.Rectangle;

import onyx.core.sourceimage.BorderedSourceImage;
import onyx.core.sourceimage.CachingSourceImage;
import onyx.core.sourceimage.ColorToMonitorSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.MemoryRGBSourceImage;
import onyx.core.sourceimage.RotateFlipSourceImage;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Resolution;

/**
 * Creates the stub and preview images for a tile
 */
class PreviewImageGenerator implements Runnable
{
   final Tile tile;
   private final boolean doStub;
   private final boolean doPreview;
   private final boolean clearCache;
   
   public PreviewImageGenerator(Tile tile, boolean clearCache)
   {
      super();
      this.tile = tile;
      this.doStub = tile.stub == null && tile.sourcePageImage.hasStubImage() && Boolean.parseBoolean(OnyxApp.getProperty("enable_stub_previews", Boolean.toString(true))); 
      this.doPreview = tile.preview == null && tile.sourcePageImage.hasPreviewImage();
      this.clearCache = clearCache;
   }
   
   @Override
   public void run()
   {
      boolean changed = false;
      
      if(doStub)
      {
         tile.setStub(getStubRendering());
         changed = true;
      }
      if(doPreview)
      {
         // The preview resolution is the screen resolution scaled on both axes by the page
         // manager's zoom, so a zoom of 0.5 halves the screen resolution in each direction.
         ISourceImage previewImage = getRendering(Resolution.getScreenResolution().getScaledInstance(tile.pageManager.getZoom(), tile.pageManager.getZoom()));
         if(previewImage != null)
         {
            ISourceImage onscreenImage =  getOnscreen(previewImage);
            tile.setPreview(previewImage);
            tile.setOnscreen(onscreenImage, clearCache);
            changed = true;
            // Cut paths are read from the preview just stored, so they always match the current
            // zoom.
            Tile.previewPool.submitRunnable(tile, new CutFileGenerator(tile, previewImage), true);
         }
      }
      if(changed)
      {
         tile.updateProxy(tile);
         // Listeners see "image changed" as true whenever a preview was wanted, even if the page
         // image returned none.
         tile.notifyListeners(doPreview);
      }
   }
   
   private ISourceImage getStubRendering()
   {
      if(tile.sourcePageImage == null)
         return null;
      
      Rectangle rect = new Rectangle(tile.offset, tile.size);
      
      // Pull the stub image for the tile region
      ISourceImage image = tile.sourcePageImage.getStubImage(null, rect);
      
      if(image == null)
         return null;
      
      // Wrap the source before applying the marks
      image = new RotateFlipSourceImage(image, tile.rotateAndFlip, Tile.yesCacheHint);
      // Unlike the preview, the stub is monitor-converted and copied into memory RGB here, so it
      // is ready to draw directly.
      image = new BorderedSourceImage(image, tile.getSource().getSourceBorder());
      image = tile.applyMarks(image, true);
      
      IColorToMonitorConvert monitorConvert = tile.pageManager.getMonitorConvert();
      image = new ColorToMonitorSourceImage(image, monitorConvert, Tile.hints);
      
      image = new MemoryRGBSourceImage(image, false, Tile.hints);
      // Wrap the stub in a cache
      image = new CachingSourceImage(image);
      return image;
   }
   
   private ISourceImage getRendering(Resolution res)
   {
      if(tile.sourcePageImage == null)
         return null;
      
      Rectangle rect = new Rectangle(tile.offset, tile.size);
      
      // Pull the preview image for the tile region
      ISourceImage image = tile.sourcePageImage.getPreviewImage(res, rect);
      
      if(image == null)
         return null;
      
      // Wrap the source before applying the marks
      image = new RotateFlipSourceImage(image, tile.rotateAndFlip, Tile.yesCacheHint);
      image = new BorderedSourceImage(image, tile.getSource().getSourceBorder(), Tile.hints);
      image = tile.applyMarks(image, true);
      // Wrap the preview in a cache
      image = new CachingSourceImage(image, Tile.hints);
      return image;
   }
   
   private ISourceImage getOnscreen(ISourceImage input)
   {
      // Apply the monitor correction
      IColorToMonitorConvert monitorConvert = tile.pageManager.getMonitorConvert();
      // The raw preview stays in device colour; only this separate onscreen wrapper carries the
      // monitor conversion.
      input = new ColorToMonitorSourceImage(input, monitorConvert);
      // Wrap the onscreen in a cache
      input = new CachingSourceImage(input);
      return input;
   }
}
