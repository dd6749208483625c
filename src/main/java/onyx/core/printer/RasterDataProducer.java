/*
 * Builds one strip's bytes on a pool thread: call() gets the given rectangle of the image as a
 * Raster and wraps its byte buffer, with the raster's height as the scanline count.
 */
package onyx.core.printer;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.util.concurrent.Callable;

import javax.media.jai.PlanarImage;

class RasterDataProducer implements Callable<RasterData>
{
	private final PlanarImage image;
	private final Rectangle area;

	public RasterDataProducer(PlanarImage image, Rectangle area)
	{
		this.image = image;
		this.area = area;
	}

	@Override
	public RasterData call()
	{
		Raster data = image.getData(area);
		assert data.getTransferType() == DataBuffer.TYPE_BYTE;
		int curNumScanlines = data.getHeight();
		// A raster whose buffer is not byte-backed throws ClassCastException here. The future
		// reports it as an ExecutionException, and consumeWork then returns false.
		byte[] imgData = ((DataBufferByte) data.getDataBuffer()).getData();
		return new RasterData(imgData, curNumScanlines);
	}
}
