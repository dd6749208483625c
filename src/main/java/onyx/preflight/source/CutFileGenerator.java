package onyx.preflight.source;

import java.util.Collection;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutShape;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.Resolution;

/**
 * Built and submitted by PreviewImageGenerator after a new preview exists, so the cut paths match
 * the preview's resolution.
 */
class CutFileGenerator implements Runnable
{
   final Tile tile;
   ISourceImage previewImage;
   
   public CutFileGenerator(Tile tile, ISourceImage previewImage)
   {
      super();
      this.tile = tile;
      this.previewImage = previewImage;
   }
   
   @Override
   public void run()
   {
      CutFile cutFile = previewImage.getCutFile();
      Resolution res = previewImage.getResolution();

      // Weed border shapes are left out of the displayed paths; only the flag is kept. An image
      // without a cut file (rendered in Java, no .P layers) leaves the tile with no paths.
      Collection<CutShape> cutPaths = cutFile == null ? null : cutFile.getTransformedShapesWithoutWeedBorder(res);
      
      boolean hasWeedBorder = cutFile != null && cutFile.hasWeedBorder();
      tile.setCutPaths(cutPaths, hasWeedBorder);
      tile.updateProxy(tile);
      tile.notifyListeners(false);
   }
}
