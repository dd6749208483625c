/*
 * Converts a single source's byte samples for display by handing each tile's pixels to an
 * IColorToMonitorConvert. The output layout fixes an opaque, byte-typed sRGB color model.
 * computeRect accepts byte destinations only and delegates to byteLoopRasters, which narrows the
 * source region to bytes, converts it and writes the result back as ints.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;

import onyx.framework.color.IColorToMonitorConvert;

public class ConvertToMonitorOpImage extends PointOpImage
{
	IColorToMonitorConvert monitorConvert;
	/**
	 * These are per-thread scratch arrays, so tiles computed on different threads never share a
	 * buffer. Each thread allocates only when the tile's sample count changes.
	 */
	ThreadLocal<int[]> destPixels;
	ThreadLocal<byte[]> destBytes;

	public ConvertToMonitorOpImage(RenderedImage src, IColorToMonitorConvert mc)
	{
		super(src, createLayout(), null, true);
		monitorConvert = mc;

		/**
		 * reduce dynamic memory allocation by initializing the temporary
		 * working storage for pixel values array ONLY ONCE by tile (thread)
		 */
		destPixels = new ThreadLocal<int[]>();
		destBytes = new ThreadLocal<byte[]>();
	}

	protected void computeRect(Raster[] sources,
			WritableRaster dest,
			Rectangle destRect)
	{
		switch(dest.getDataBuffer().getDataType())
		{
		case DataBuffer.TYPE_BYTE:
			byteLoopRasters(sources[0], dest, destRect);
			return;
		default:
			String classname = getClass().getName();
			throw new RuntimeException(classname + " does not implement computeRect"+
					" for short/float/double data");
		}
	}

	private void byteLoopRasters(Raster src, WritableRaster dst, Rectangle roi)
	{
		// get read-only src data array
		Raster r = src;
		// When the tile's raster bounds differ from the region, a child raster covering exactly
		// the region is used.
		if(r.getMinX()!=roi.x || r.getMinY()!=roi.y ||
				r.getWidth()!=roi.width || r.getHeight()!=roi.height)
		{
			r = r.createChild(roi.x, roi.y, roi.width, roi.height, roi.x, roi.y, null);
		}
		// CAUTION: assumes same band layout
		final int roiNumPixels = roi.width * roi.height;
		final int roiNumDataElements = roiNumPixels * r.getNumDataElements();
		int[] srcData = r.getPixels(roi.x, roi.y, roi.width, roi.height, new int[roiNumDataElements]);

		byte[] rByte = new byte[srcData.length];

		for(int ii=0; ii < srcData.length; ii++)
		{
			// assumes 8bit byte data
			rByte[ii] = (byte)srcData[ii];
		}

		int[] d = destPixels.get();
		// A buffer is reused when the previous tile on this thread had the same number of samples,
		// and reallocated otherwise.
		if(d == null || d.length != roiNumDataElements)
		{
			d = new int[roiNumDataElements];
			destPixels.set(d);
		}

		byte[] f = destBytes.get();
		if(f == null || f.length != roiNumDataElements)
		{
			f = new byte[roiNumDataElements];
			destBytes.set(f);
		}

		// Both arrays hold roiNumDataElements entries, the number of samples in the source region.
		monitorConvert.convert(rByte, f, roiNumPixels);

		for(int ii=0; ii<f.length; ii++)
		{
			// Widening sign-extends, so a converted byte of 0xC8 becomes -56 in d.
			d[ii] = f[ii];
		}

		dst.setPixels(roi.x, roi.y, roi.width, roi.height, d);
	}

	private static ImageLayout createLayout()
	{
		ImageLayout l = new ImageLayout();
		ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		l.setColorModel(cm);
		return l;
	}
}
