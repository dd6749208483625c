package onyx.core.sourceimage;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.Raster;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.TileScheduler;

/**
 * Reads an image one scan line at a time, prefetching the next tile row through the shared JAI
 * tile scheduler as soon as a line in a new tile row is requested.
 */
public
class JAIPixelGrabber {

	private PlanarImage image;
	
	private int imageMaxY; 
	
	// PERFORMANCE: TileScheduler is loaded only once
	private static final TileScheduler scheduler = 
		JAI.getDefaultInstance().getTileScheduler();

	// the current tile row of the image, that is accessed
	private int currentTileRowEnd; 

	private int tileHeight;

	/**
	 * Indicates whether the minimium value color maps to white (opposite to PDF) 
	 */
	private boolean minIsWhite;

	/**
	 * Sub-array of the pixel to be prefetched 
	 * PERFORMANCE: only one per ImageReader allocated
	 */
	private Point[] nextRow;

	// as ScanlineStride is not defined for local images, we need the 
	// bounds to calculate
	private Rectangle bounds;

	// the raster fetched for the current tile row, reused for its later lines
	private Raster currentRaster;

	public JAIPixelGrabber(PlanarImage image) {
		
		imageMaxY = image.getMaxY();
		tileHeight = image.getTileHeight();
		nextRow = null;

		// The color space type decides whether the minimum component value
		// maps to white (subtractive and special color spaces) or to black.
		switch (image.getColorModel().getColorSpace().getType()) {
			case ColorSpace.TYPE_CMYK:
			case ColorSpace.TYPE_CMY:
			case 2001:
			case 2002:
			case 2003:
			case 2004:
			case 2005:
			case 2006:
			case 2015:
			case 2017:
			case 2020:
			case 2022:
			case 2024:
			case 2026:
			case 2028:
				// Handle min and max are minIsWhite case (0.0=1.0, 1.0=0.0)
				this.minIsWhite = true;
				break;
			default:
				this.minIsWhite = false;
				break;
		}
		bounds = image.getBounds();
		currentTileRowEnd = bounds.y;
		this.image = image;
	}

	/**
	 * Returns the requested line of the sourceImage in simple component arrays.
	 * 
	 * Please note, that the return of the arrays will come often in a 
	 * different order than you expect it. This is also used by the regular
	 * JAI method {@link Raster#getPixels(int, int, int, int, int[])}.
	 * So if you need red, green, blue according to Java's Color model, please
	 * check the {@link SampleModel#getBandOffsets() band offsets}.
	 * 
	 * @param x
	 *            the start x position
	 * @param y
	 *            the start y position
	 * @param width
	 *            the width
	 * @param buffer
	 *            will be filled with data, and returned.
	 *            If buffer is null, a new buffer will be created.
	 * @return
	 *            if requested line is unavailable, returns null
	 */
	public byte[] getScanLine(int x, int y, int width, byte[] buffer) {
		// if buffer is null the method allocated enough space to fit
		// the complete band.
		if (buffer == null) {
			// Sized for a full image line, so a caller-supplied buffer must hold at least width
			// times the data elements per pixel.
			int numDataElements = image.getSampleModel().getNumDataElements();
			buffer = new byte[ image.getWidth() * numDataElements ];
		}
		
		int xi = x + bounds.x;
		int yi = y + bounds.y;
		
		int tileY = image.YToTileY( yi );
		
		// short circuit if we are at the end of this image
		if (yi >= imageMaxY) {
			return null;
		}
		
		Raster raster = this.currentRaster;

		// Last image row of the tile row holding yi, clamped to the last image row. With
		// tileHeight 64 and tileY 2 this is row 191.
		int cteY = ( tileY + 1 ) * this.tileHeight - 1 ;
		if ( cteY > imageMaxY - 1 ) {
			cteY = imageMaxY - 1;
		}

		// A raster is only fetched when yi enters a tile row not yet handled; any other call
		// reuses the raster of the current tile row, so lines must be requested in increasing y order, one tile row at a time.
		if ( this.currentTileRowEnd < cteY ) {

			int startTileX = image.XToTileX( xi );
			// The number of tiles covering xi to xi + width, plus one.
			int numTilesX = image.XToTileX( xi + width ) + 1 - startTileX; 	
			// The prefetch points are built once and then shifted down one tile row per call, so
			// later calls are expected to cover the same tile columns.
			if ( nextRow == null ) {
				nextRow = new Point[numTilesX];
				for (int i = 0; i < numTilesX; i++) {
					// start to other cores accessing the tiles of the 
					// next tile row
					nextRow [i] = new Point( (startTileX + i), (tileY + 1));
				} 
			} else {
				// increment the y position of the next row's tile points
				for (int i = 0; i < numTilesX; i++) {
					nextRow[i].y++;
				}
			}
			scheduler.prefetchTiles(image, nextRow);
			
			this.currentTileRowEnd = cteY;
			
			// Covers the lines from yi to the end of the current tile row, at least one line.
			int rasterHeight = this.currentTileRowEnd - yi + 1;
			if ( rasterHeight <= 0) {
				rasterHeight = 1;
			}

			// bring tiles into memory as long as they fit. 
			Rectangle bounds = new Rectangle(xi,yi,width,rasterHeight);
			
			raster = image.getData(bounds);
			this.currentRaster = raster;
		}
		
		if ( raster == null || !raster.getBounds().contains(xi, yi, width, 1)) {
			return null;
		}
		
		// Only the single line yi is copied; the rest of the fetched raster is kept for the
		// later lines of the tile row.
		raster.getDataElements(xi,yi,width,1,buffer);
		
		// Every byte is replaced by 255 minus its value, so 0 becomes 255 and 200 becomes 55. This
		// runs for the whole buffer, including bytes past width when the buffer is longer.
		if (!minIsWhite) {
			// Since SampleModel.getDataElements does not do a correct COLOR_MODEL 
			// conversion (typical for Y: 1 is BLACK instead of WHITE), we
			// have to do an exception for special PDF color spaces specifiying 
			// that 0.0 = BLACK, 1.0 = WHITE, which is the same for the Java world.
			 
			// therefore we have to correct the values 

			final int max = 255;
			// if sourceCS is none of the above, we switch min and max
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = (byte) (max - buffer[i]);
			}
		}
		return buffer;
	}
	
	/**
	 * see {@link #getScanLine(int, int, int, byte[])}
	 * @param y
	 * @param buffer
	 * @return
	 */
	public byte[] getScanLine(int y, byte[] buffer) {
		// Reads a full line starting at the left edge of the image.
		return getScanLine(0,y,image.getWidth(),buffer);
	}
	
	@Override
	/**
	 * Releases the sinks of the image and disposes it.
	 */
	public void finalize() {
		Vector sinks = image.getSinks();
        if( sinks != null && sinks.size() > 0){
            image.removeSinks();
        }
		image.dispose();
		try {
			super.finalize();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// passes any throwable on without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
