package onyx.core.page;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;

/**
 * This class allows for the composition of images onto a large page. The
 * images are perceived as patches that can be composed together to create a
 * large and seamless surface. <br>
 * This class is instantiated by specifying the sizeX and sizeY of the page
 * in inches. In addition, a Resolution object may be supplied to dictate the
 * size of the individual pixels as a fraction of an inch.
 * 
 *
 */
public class PageComposer
{
   Resolution pageRes;
   private int pageMaxX, pageMaxY;
   int rowMaxY;
   private int numberOfRows;
   private HashMap<Integer, LinkedList<PageImage>> pageRows;
   private int numberOfImages;
   private SampleModel sampleModel;
   private ColorModel colorModel;

   /**
    * Creates a new PageComposer based on the given sizeX and sizeY of the
    * page in inches. In addition, a Resolution object dictates the size of
    * the individual pixels as a fraction of an inch.
    * 
    * @param sizeX The sizeX of the page in inches.
    * @param sizeY The sizeY of the page in inches.
    * @param pageRes A Resolution object representing the resolution of the page
    */
   public PageComposer(double sizeX, double sizeY, Resolution pageRes)
   {
      // Calculate the page's max pixel sizeX & sizeY.
      this.pageRes = pageRes;
      pageMaxX = this.pageRes.inches2PixelsX(sizeX);
      pageMaxY = this.pageRes.inches2PixelsY(sizeY);

      // We need to determine the maximum sizeY for each row in the page.
      // The maximum row sizeY is initially 64 pixels, but if 64 times the
      // page sizeX is larger than the maximum integer value then the row
      // sizeY must be further reduced. This is done by dividing the row
      // sizeY by two until the row sizeY times the page sizeX fits into
      // the maximum integer value.
      rowMaxY = 64;
      // Halves the row height until one row of pageMaxX pixels times rowMaxY fits in an int.
      // Example: pageMaxX 50,000,000 drops rowMaxY from 64 to 32. A zero rowMaxY would end in
      // division by zero, so pageMaxX must stay within Integer.MAX_VALUE.
      while (pageMaxX > Integer.MAX_VALUE / rowMaxY)
      {
         rowMaxY = rowMaxY >> 1;
      }

      // The total number of rows in the page is determined by dividing
      // the pixel sizeY of the page by the maximum row sizeY.
      numberOfRows = (pageMaxY % rowMaxY != 0) ? (pageMaxY / rowMaxY + 1) : (pageMaxY / rowMaxY);

      // We now know how many rows will be in the page. We will create a
      // pageRows matrix to store references to each PageImage object whose
      // location will affects that row of the page. Each index of the
      // pageRows matrix will represent an individual page row, and will
      // contain a LinkedList of pageImages whose locations will affect
      // that row.
      pageRows = new HashMap<Integer, LinkedList<PageImage>>(numberOfRows);
      // Every row index gets an empty list up front, so later get(i) calls never return null for
      // rows inside the page.
      for (int i = 0; i < numberOfRows; i++)
         pageRows.put(i, new LinkedList<PageImage>());

      // Intialize the number of images of the image data to be laid out
      this.numberOfImages = 0;

      // Initialize the sampleModel and colorModel to null. These will be
      // set to be equal to the first PlanarImage's sampleModel and color
      // model in the addImages() method.
      sampleModel = null;
      colorModel = null;
   }

   /**
    * Returns the internal page resolution for this PageComposer.
    * 
    * @return The internal page Resolution.
    */
   public Resolution getPageResolution()
   {
      return pageRes;
   }

   /**
    * Returns the page's maximum pixel sizeX
    * 
    * @return The page's maximum pixel sizeX
    */
   public int getPageMaxX()
   {
      return pageMaxX;
   }

   /**
    * Returns the page's maximum pixel sizeY
    * 
    * @return The page's maximum pixel sizeY
    */
   public int getPageMaxY()
   {
      return pageMaxY;
   }

   /**
    * Returns the maximum row pixel sizeY. Since the maximum row pixel sizeY
    * is dependent on the page's maximum pixel sizeX, the value returned should
    * always be less than Integer.MAX_VALUE / sizeX to avoid exceeding
    * digital limits.
    * 
    * @return The maximum row pixel sizeY
    */
   public int getRowMaxY()
   {
      return rowMaxY;
   }

   /**
    * Returns the number of rows in the page. This value is dependent upon
    * the page's maximum pixel sizeY, and the row's maximum pixel sizeY.
    * It should roughly equal (sizeY / rowMaxY) + 1, where one is added to account
    * for the remainder of the division.
    * 
    * @return The number of rows in the page.
    */
   public int getNumberOfRows()
   {
      return numberOfRows;
   }

   /**
    * Returns the pageRows map. This is a convenience method and is protected
    * so that subclasses can modify the image data as are rows are processed.
    * 
    * @return The pageRows map
    */
   protected HashMap<Integer, LinkedList<PageImage>> getPageRowsMap()
   {
      return pageRows;
   }

   /**
    * Returns the number of images currently associated with this PageComposer.
    * 
    * @return The number of images currently associated with this PageComposer
    */
   public int getNumberOfImages()
   {
      return numberOfImages;
   }

   /**
    * Returns the SampleModel used to create the larger page rasters. This
    * value is updated each time a new fist image is added via the addImages()
    * method.
    * 
    * @return The page's SampleModel.
    */
   public SampleModel getSampleModel()
   {
      return sampleModel;
   }

   /**
    * Returns the ColorModel used to give color information to the larger page
    * rasters. This value is updated each time the first image is added via
    * the addImages() method.
    * 
    * @return The page's ColorModel.
    */
   public ColorModel getColorModel()
   {
      return colorModel;
   }

   /**
    * Adds a set of images to the internal layout.
    */
   public void addImages(HashMap<Point2D.Double, PlanarImage> images)
   {
      if (images == null) return;

      // Add each image to the internal structures
      for (Map.Entry<Point2D.Double, PlanarImage> entry : images.entrySet())
      {

         PlanarImage image = entry.getValue();
         // Null entries are skipped and do not count toward numberOfImages.
         if (image != null)
         {
            // If this is the first image set the page's SampleModel and 
            // ColorModel to be equal to this image's properties. 
            if (numberOfImages == 0)
            {

               // Set the page's SampleModel to the first image's SampleModel.
               // Also, the SampleModel sizeX and sizeY must be set to equal the 
               // page's maximum pixelSizeX and row pixelSizeY, respectively. 
               sampleModel = image.getSampleModel().
                     createCompatibleSampleModel(pageMaxX, rowMaxY);

               // Set the page's ColorModel to the ColorModel of the first image.
               colorModel = image.getColorModel();
            }

            // If the ColorModel of this image does not match the ColorModel
            // of the page, then throw an exeception.
            if (!colorModel.equals(image.getColorModel())) throw new IllegalArgumentException(
                  "Image ColorSpace is different from the page ColorSpace");

            // If the page's ColorModel is not compatible with this image's
            // SampleModel, then throw an exeception.
            if (!colorModel.isCompatibleSampleModel(image.getSampleModel()))
               throw new IllegalArgumentException(
                     "Image SampleModel is incompatible with the page ColorSpace");

            // If the number of bands of this image does not match the number
            // of bands of the page, then throw an exception.
            if (sampleModel.getNumBands() != image.getSampleModel().getNumBands())
               throw new IllegalArgumentException(
                     "Image has different number of bands than the page SampleModel");

            // If the number of bits per band of this image does not match the
            // number of bits of the page, then throw an exception.
            if (sampleModel.getSampleSize(0) != image.getSampleModel().getSampleSize(0))
               throw new IllegalArgumentException(
                     "Image has different number of bits per band than the page SampleModel");

            // Increment the image count
            numberOfImages++;

            // All exceptions have been avoided, so add this image to the layout
            PageImage pageImage = new PageImage(image, entry.getKey());

            // Add this PageImage to all of the rows that it concides with. We
            // use the image's bottom y coordinate so we know where to stop
            // adding this image.
            int minRow, imageMaxY;
            // Bottom edge of the image in page pixels; later clamped to the page height.
            imageMaxY = pageImage.placement.y + pageImage.image.getHeight();
            // Integer division gives the first row touched; 130 with rowMaxY 64 is row 2.
            minRow = pageImage.placement.y / rowMaxY;

            // If the image is placed off of the page, log a warning.
            if (pageImage.placement.x < 0)
            {
               ErrorLog.getInstance().logWarning(
                     "Attempted to place image off of left page bound.");
            }
            if (pageImage.placement.y < 0)
            {
               minRow = 0;
               ErrorLog.getInstance()
                     .logWarning("Attempted to place image off of top page bound.");
            }
            if ((pageImage.placement.x + pageImage.image.getWidth()) > pageMaxX)
            {
               ErrorLog.getInstance().logWarning(
                     "Attempted to place image off of right page bound.");
            }
            if (imageMaxY > pageMaxY)
            {
               imageMaxY = pageMaxY;
               ErrorLog.getInstance().logWarning(
                     "Attempted to place image off of bottom page bound.");
            }

            // Runs while the row top lies above the image bottom. The condition allows i equal to
            // numberOfRows, which has no list, so it relies on imageMaxY being clamped to pageMaxY
            // first.
            for (int i = minRow; (i <= numberOfRows) && ((i * rowMaxY) < imageMaxY); i++)
            {
               // Add the image to the row
               pageRows.get(i).add(pageImage);
            }
         }
      }

   }

   /**
    * This removes all the current images from the page. This will purge the
    * internal pageRows matrix of all PageImage objects. The page's color
    * and sample models return to the state before the addImages() method
    * was called for the first time.
    */
   public void removeAllImages()
   {
      // Clear the array
      for (int i = 0; i < numberOfRows; i++)
         pageRows.put(i, new LinkedList<PageImage>());

      // Set the number of images to 0 and reset the color and sample models
      numberOfImages = 0;
      sampleModel = null;
      colorModel = null;
   }

   /**
    * Returns a composition of a single row of the page that contains all the data
    * from the images that intersect the given row. If this row has no images,
    * then the returned Raster will contain all zero pixels.
    * 
    * @param row The desired row from the page.
    * @return A composition image of the requested row.
    *         Note: Do not dispose of the returned Raster.
    */
   public Raster getRow(int row)
   {
      // Return null if there are no images or the row is out of range
      if ((numberOfImages == 0) || (row < 0) || (row >= numberOfRows)) return null;

      // Create a SampleModel of the row.
      int height = (row == numberOfRows - 1) ? pageMaxY - (rowMaxY * row) : rowMaxY;
      // The last row may be shorter: pageMaxY 150, rowMaxY 64 gives 150 - 128 = 22 for row 2.
      SampleModel rowSampleModel = sampleModel.createCompatibleSampleModel(pageMaxX, height);

      // Create the page row's data buffer to be used with regions from
      // the each image.
      DataBuffer buffer = rowSampleModel.createDataBuffer();

      int numberOfPageImages = 0;
      PageImage pageImage;
      CopyRegionInfo copyRegion;
      LinkedList<LinkedList<CopyRegionInfo>> copyList;
      Raster tile;
      Object buf = null;

      // See if there are any images that intersect this row.
      numberOfPageImages = pageRows.get(row).size();

      // There are none, so do nothing and return
      copyList = getRowCopyList(row);
      // A row without images still returns a full zero-filled raster, not null.
      if (copyList == null) return RasterFactory.createRaster(rowSampleModel, buffer,
            new Point(0, 0));

      buf = null;
      tile = null;

      // There is at least one image that intersects this image.
      for (int i = 0; i < numberOfPageImages; i++)
      {
         // Acquire the image whose copy regions are at the same index
         // in the copy list.
         pageImage = pageRows.get(row).get(i);

         // copyList index i matches pageRows index i only because getRowCopyList has just sorted
         // the same list in place.
         for (int j = 0; j < copyList.get(i).size(); j++)
         {
            // Acquire the copy region data for this image.
            copyRegion = copyList.get(i).get(j);

            // Get this tile from the PlanarImage
            tile = pageImage.image.getTile(copyRegion.tileIndex.x, copyRegion.tileIndex.y);

            // Extract the data from the tile
            SampleModel tileSampleModel = tile.getSampleModel();
            // The sample model allocates an array of its own transfer type, sized
            // width x height x bands.

            // Get the region of data that this copyRegion describes.
            buf = tileSampleModel.getDataElements(copyRegion.tile.x, copyRegion.tile.y,
                  copyRegion.width, copyRegion.height, null, tile.getDataBuffer());

            // Place the extracted data into the rowBuffer.
            rowSampleModel.setDataElements(copyRegion.row.x, copyRegion.row.y,
                  copyRegion.width, copyRegion.height, buf, buffer);
         }
      }

      // Generate and return the composite row's Raster.
      return RasterFactory.createRaster(rowSampleModel, buffer, new Point(0, 0));
   }

   /**
    * Returns a list of regions that contribute data to the given row.
    * 
    * @param row The page's row.
    * 
    * @return A linkedlist of a linkedlist of copy regions.
    */
   protected LinkedList<LinkedList<CopyRegionInfo>> getRowCopyList(int row)
   {
      int numberOfPageImages = pageRows.get(row).size();

      // There are none, so do nothing and return
      if (numberOfPageImages < 1)
      {
         return null;
      }

      LinkedList<LinkedList<CopyRegionInfo>> regionList =
            new LinkedList<LinkedList<CopyRegionInfo>>();

      PageImage pageImage;
      int rowTop = rowMaxY * row;
      int minX, minY, maxX, maxY;

      // Sort the PageImages in this row so we can attempt to render the data 
      // in one swath. Images are grouped by how they overlap the row, then
      // ordered by x coordinate: if the row is even we order the images from
      // left to right, otherwise from right to left.
      //
      // If there are multiple images with the same x coordinate then we 
      // arrange them based upon their bottom y coordinates. The image with
      // the uppermost bottom edge will appear first in the list.
      Collections.sort(pageRows.get((Integer) row), new PageImageComparator(row));

      // Loop over each image
      for (int i = 0; i < numberOfPageImages; i++)
      {
         // Retrieve the current PageImage from the row
         pageImage = pageRows.get((Integer) row).get(i);
         regionList.add(new LinkedList<CopyRegionInfo>());

         // Determine the bounds of the image data.
         minX = pageImage.image.getMinX();
         minY = pageImage.image.getMinY();
         maxX = minX + pageImage.image.getWidth();
         maxY = minY + pageImage.image.getHeight();

         // Set up the destination y within the row and the source y
         // within the image.
         int rowY, srcY;
         // An image starting above the row is cut: destination begins at row top, source skips
         // rowTop - placement.y lines.
         if (pageImage.placement.y < rowTop)
         {
            rowY = 0;
            srcY = minY + rowTop - pageImage.placement.y;
         }
         else
         {
            rowY = pageImage.placement.y - rowTop;
            srcY = minY;
         }

         // Set up the destination x within the page and the source x within
         // the image. If the image is off the left of the page, start at the
         // page edge.
         int pageX, srcX;
         // Left overhang is cropped: placement.x -10 starts copying 10 pixels into the image at
         // page column 0.
         if (pageImage.placement.x < 0)
         {
            pageX = 0;
            srcX = minX - pageImage.placement.x;
         }
         else
         {
            pageX = pageImage.placement.x;
            srcX = minX;
         }

         // Remember where each row of tiles starts.
         int startPageX = pageX;
         int startSrcX = srcX;

         // Get the start indices of the tiles.
         int tileX = pageImage.image.XToTileX(srcX);
         int tileY = pageImage.image.YToTileY(srcY);
         int startTileX = tileX;

         // Loop through the rows of tiles while they are still within the
         // page, the row and the image.
         while ((rowTop + rowY) < pageMaxY && rowY < rowMaxY && srcY < maxY)
         {
            // Loop through the tiles while they are still within the page
            // width and the image.
            for (; pageX < pageMaxX && srcX < maxX; srcX = pageImage.image.tileXToX(tileX),
                  pageX = srcX - minX + pageImage.placement.x)
            {
               Raster tile = pageImage.image.getTile(tileX, tileY);

               // Set the record's source coordinates within the tile.
               int tileOffsetX = srcX - tile.getWidth() * tileX;
               int tileOffsetY = srcY - tile.getHeight() * tileY;

               // Normalize the width to the edge of the tile, the image
               // and the page.
               int width = tile.getWidth() * (tileX + 1) - srcX;
               if ((srcX + width) > maxX) width = maxX - srcX;
               if ((pageX + width) > pageMaxX) width = pageMaxX - pageX;

               // Normalize the height to the edge of the tile, the image,
               // the row and the page.
               int height = tile.getHeight() * (tileY + 1) - srcY;
               if ((srcY + height) > maxY) height = maxY - srcY;
               if ((rowY + height) > rowMaxY) height = rowMaxY - rowY;
               if ((rowY + height) > (pageMaxY - rowTop)) height = (pageMaxY - rowTop) - rowY;

               // Add copy region to regionList for this PageImage
               regionList.get(i).add(new CopyRegionInfo(new Point(pageX, rowY),
                     new Point(tileOffsetX, tileOffsetY), new Point(tileX, tileY), width, height));

               // Increment the tile to the right.
               tileX++;
            }

            // Increment to the next row of tiles and reset the x coordinates.
            tileX = startTileX;
            tileY++;
            srcY = pageImage.image.tileYToY(tileY);
            // Recomputed from the new tile top so the next strip of tiles lands directly beneath
            // the last.
            rowY = pageImage.placement.y - rowTop + (srcY - minY);
            srcX = startSrcX;
            pageX = startPageX;
         }

      }

      return regionList;
   }

   /**
    * Gets a PageImage.
    */
   protected PageImage createPageImage(PlanarImage image, Point2D.Double anchor)
   {
      return new PageImage(image, anchor);
   }

   /**
    * Gets a PageImageComparator.
    */
   protected PageImageComparator createPageImageComparator(int row)
   {
      return new PageImageComparator(row);
   }

   /**
    * Gets a CopyRegionInfo
    */
   protected CopyRegionInfo createCopyRegionInfo(Point row, Point tile, Point tileIndex,
         int width, int height)
   {
      return new CopyRegionInfo(row, tile, tileIndex, width, height);
   }

   // Internal class used to hold info to perform a region copy
   // when assembling the page's rows.
   public static class CopyRegionInfo
   {
      public Point row; // Location the data will be copied to within the row
      public Point tile; // Location in the tile to copy from
      public Point tileIndex; // Index in PlanarImage of tile.
      public int width; // Width of the rectangle to copy
      public int height; // Height of the rectangle to copy
      
      /**
       * Default constructor sets all fields to 0.
       */
      public CopyRegionInfo()
      {
         this.row = new Point(0, 0);
         this.tile = new Point(0, 0);
         this.tileIndex = new Point(0, 0);
         this.width = 0;
         this.height = 0;
      }
      
      /**
       * Constructs an infomation object with the specified row, tile, tileIdx,
       * width, and height.
       */
      public CopyRegionInfo(Point row, Point tile, Point tileIdx, int width, int height)
      {
         this.row = row; 
         this.tile = tile;
         this.tileIndex = tileIdx;
         this.width = width;
         this.height = height;
      }
   }

   // Internal class used to hold info related to each
   // RenderedImage object that is used to locate the data
   // in the page's composite image.
   public class PageImage
   {
      public PlanarImage image; // An individual image
      public Point placement; // pixel placement on the page

      public PageImage(PlanarImage im, Point2D.Double anchor)
      {
         // Copy the PlanarImage reference to the 'image' member.
         this.image = im;

         // Convert the anchor coordinates to pixel coordinates
         int pixX = pageRes.inches2PixelsX(anchor.getX());
         int pixY = pageRes.inches2PixelsY(anchor.getY());

         // Set the image placement on the page.
         placement = new Point(pixX, pixY);
      }
   }

   // Comparator used in getRowCopyList() to arrange the images in a row. It
   // sorts them by how they overlap the row, then by x coordinate (direction
   // alternating per row), then by bottom y coordinate.
   public class PageImageComparator implements Comparator<PageImage>
   {

      private int location;
      private int rowYMin;
      private int rowYMax;

      public PageImageComparator(int location)
      {
         this.location = location;
         // This row covers the half-open pixel range rowYMin up to rowYMax.
         this.rowYMin = (this.location) * rowMaxY;
         this.rowYMax = rowYMin + rowMaxY;
      }

      public int compare(PageImage pi1, PageImage pi2)
      {
         Point point1 = pi1.placement;
         Point point2 = pi2.placement;

         // Get the top and bottom y position of each page image
         int image1Y1 = point1.y;
         int image1Y2 = point1.y + pi1.image.getHeight();

         int image2Y1 = point2.y;
         int image2Y2 = point2.y + pi2.image.getHeight();

         // Status of each image relative to this row, see getInRowStatus()
         int image1State = getInRowStatus(image1Y1, image1Y2);
         int image2State = getInRowStatus(image2Y1, image2Y2);

         // If both images have the same status compare their x coordinates.
         if (image1State == image2State)
         {
            int px1 = point1.x;
            int px2 = point2.x;

            // If both images X values are equal compare the bottom Y
            if (px1 == px2)
               return (image1Y2 - image2Y2);

            // Return comparison of the min x
            return (location % 2 == 0 ? (px1 - px2) : (px2 - px1));
         }

         // Return the result of comparing the statuses
         return (image1State - image2State);
      }

      // Returns -1 if the image does not overlap the row, 0 if it starts above
      // the row, 1 if it lies inside the row and 2 if it extends below the row.
      // An image spanning the whole row counts as 2 on even rows, 0 otherwise.
      protected int getInRowStatus(int pitY1, int pitY2)
      {
         // Half-open bounds: an image ending exactly at rowYMin does not overlap.
         if (pitY1 >= rowYMax || pitY2 <= rowYMin) return -1;

         if (pitY1 >= rowYMin)
         {
            if (pitY2 <= rowYMax)
               return 1;
            else
               return 2;
         }
         else if (pitY2 <= rowYMax) return 0;

         // An image covering the whole row sorts last on even rows and first on odd ones.
         return (location % 2 == 0 ? 2 : 0);
      }

   }

}
