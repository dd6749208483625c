/*
 * Builds a mask from one byte-typed source, where each destination sample is 0xFF if the source
 * pixel equals the stored color in every band and 0x00 otherwise. createLayout picks the mask
 * color space, gray for sRGB sources and KColorSpace for others, plus a matching sample model.
 * computeRect wraps source and destination in RasterAccessors and runs byteLoop over them. Only
 * TYPE_BYTE sources are handled; other types throw.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import onyx.framework.color.colorspace.KColorSpace;

public class NotThisColorOpImage extends PointOpImage 
{

	/**
	 * Target color, one int per source band, compared against unsigned byte samples.
	 */
	int[] color;

    public NotThisColorOpImage(RenderedImage source, ArrayList color) 
    {
        super(source, createLayout(source), null, true);
        // Each element must be an Integer. The list needs at least as many entries as the source
        // has bands, because byteLoop indexes it by band.
        this.color = new int[color.size()];
        for (int ii = 0; ii < color.size(); ii++)
        {
        	this.color[ii] = (Integer)color.get(ii);
        }
    }

	@Override
	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
	{
        // Retrieve format tags.
        RasterFormatTag[] formatTags = getFormatTags();

        Rectangle srcRect = mapDestRect(destRect, 0);
        
        // Format tag 0 describes the source and tag 1 the destination. The accessors expose the
        // pixel data as arrays with strides and band offsets.
        RasterAccessor src = new RasterAccessor(sources[0], 
                                   srcRect, formatTags[0], 
                                   getSourceImage(0).getColorModel());
        
        RasterAccessor dst = 
                new RasterAccessor(dest, destRect,
                                   formatTags[1], getColorModel());
        
        switch (src.getDataType()) {
        case DataBuffer.TYPE_BYTE:
            byteLoop(src, dst);
            break;
        default:
            String classname = getClass().getName();
            throw new RuntimeException(classname + " does not implement computeRect" +
                                       " for short/float/double data");
        }

        // When the accessor worked on a copy rather than the raster's own array, the results are
        // clamped and copied back; without this the tile would keep its old contents.
        if (dst.isDataCopy()) {
            dst.clampDataArrays();
            dst.copyDataToRaster();
        }
	}

 	private void byteLoop(RasterAccessor srcRA, RasterAccessor dstRA) {

        // Width and height come from the source accessor and are used for the destination as well,
        // so both must cover the same rectangle.
        int width = srcRA.getWidth();
        int height = srcRA.getHeight();
        int bands = srcRA.getNumBands();

        int srcPixelStride = 0;
        int srcScanlineStride = 0;
        byte[][] srcData = new byte[bands][];
        int[] bandOffsets = null;
        
        // Initialize destination data
        int dstPixelStride = dstRA.getPixelStride();
        int dstScanlineStride = dstRA.getScanlineStride();
		byte[][] dstData = dstRA.getByteDataArrays();
		int[] dstBandOffsets = dstRA.getBandOffsets();

        // Initialize source data
        srcPixelStride = srcRA.getPixelStride();
        srcScanlineStride = srcRA.getScanlineStride();
        srcData = srcRA.getByteDataArrays();
        bandOffsets = srcRA.getBandOffsets();

        byte[] sourceBand = null;
        byte[] destBand = null;
		int srcScanlineOffset = 0;
		int dstScanlineOffset = 0;
		int srcPixelOffset = 0;
		int dstPixelOffset = 0;
		int t = 0;
		
        // Runs exactly once, and all bands are read from the band 0 array at band 0's offset plus
        // 0 to bands-1. The code therefore relies on a pixel's samples sitting side by side in one
        // array. Only one destination sample is written per pixel.
        for (int band = 0, b = 0; band < 1; band++, b++)  // loop once through this
        {
        	destBand = dstData[b];
        	sourceBand = srcData[band];
        	srcScanlineOffset = bandOffsets[band];
        	dstScanlineOffset = dstBandOffsets[b];

        	// Each row starts at its base offset and steps by the pixel stride. After the row, the
        	// base moves by the scanline stride, so any padding at the end of a row is skipped.
        	for (int yy = 0; yy < height; yy++)
	        {
	        	srcPixelOffset = srcScanlineOffset;
	        	dstPixelOffset = dstScanlineOffset;
	        	
				for (int xx = 0; xx < width; xx++)
				 {
					// whiteCheck starts true and turns false at the first band that differs.
					boolean whiteCheck = true;

					t = 0;
					// Band counts 3, 4, 6 and 7 are unrolled, with t walking the color index, and
					// each failed test breaks out of the switch at once. Other counts use the
					// loop, whose break leaves only the loop. & 0xFF reads each byte unsigned, so
					// a stored -1 compares as 255. With color {255,255,255}, a 3-band pixel
					// {255,254,255} fails the second test and gets 0x00.
					switch (bands) {
					case 3:
						if ((sourceBand[srcPixelOffset] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 1] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 2] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}

						break;
					case 4:
						if ((sourceBand[srcPixelOffset] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 1] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 2] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 3] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}

						break;
					case 6:
						if ((sourceBand[srcPixelOffset] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 1] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 2] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 3] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 4] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 5] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}

						break;
					case 7:
						if ((sourceBand[srcPixelOffset] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 1] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 2] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 3] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 4] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 5] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						if ((sourceBand[srcPixelOffset + 6] & 0xFF) != color[t])
						{
							whiteCheck = false;
							break;
						}
						else
						{
							t++;
						}
						break;
					default:
						for	(int ib = 0; ib < bands; ib++)
						{
							if ((sourceBand[srcPixelOffset + ib] & 0xFF) != color[ib])
							{
								whiteCheck = false;
								break;
							}
						}
					}
					// The mask value goes to this pixel's offset in the first destination band.
					if (whiteCheck)
					{
						destBand[dstPixelOffset] = (byte) 0xFF;
					}
					else
					{
						destBand[dstPixelOffset] = (byte) 0x00;
					}

					srcPixelOffset += srcPixelStride;
					dstPixelOffset += dstPixelStride;
				}
				
				srcScanlineOffset += srcScanlineStride;
				dstScanlineOffset += dstScanlineStride;
        	  }
        }  // Source Bands
	}
	
	
    /**
	 * Returns the single band ImageLayout of the mask image
	 * @param source
	 * @return
	 */
	private static ImageLayout createLayout(RenderedImage source)
	{
		 ColorSpace colorSpace = null;
		 
	        // Use the GRAY ICC_ColorSpace for sRGB sources
	        if (source.getColorModel().getColorSpace().isCS_sRGB()) {
	             colorSpace = ICC_ColorSpace.getInstance(ColorSpace.CS_GRAY);
	        } else {
	             colorSpace = new KColorSpace();
	        }
	        
	        // The mask keeps the source's data type and dimensions. Its color model is opaque with
	        // no alpha, and the sample model is rebuilt from that model, so its band count follows
	        // the mask color space rather than the source.
	        SampleModel sampleModel = source.getSampleModel();
	        ImageLayout layout = new ImageLayout();
	        ColorModel cm = new ComponentColorModel(colorSpace,
											        false,
											        false,
											        Transparency.OPAQUE,
											        sampleModel.getDataType());
	        layout.setColorModel(cm);
	        layout.setSampleModel(cm.createCompatibleSampleModel(sampleModel.getWidth(),
	                                                             sampleModel.getHeight()));
	        
	        return layout;
	    }
}
